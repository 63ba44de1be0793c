/*
 * Carries one account entry in one of two forms: a name, icon resource and selection flag, or a
 * total with its currency ISO code and symbol. Each constructor fills only its own group of
 * fields, and the rest keep Java defaults (null, 0, false).
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelAccounts {

    private String account;
    private int resource;
    private boolean isSelected;
    private double total;
    private String isoCode;
    private String symbol;

    public ModelAccounts(String account, int resource, boolean isSelected) {
        this.account = account;
        this.resource = resource;
        this.isSelected = isSelected;
    }

    /**
     * Used for per-currency totals, so account stays null and resource stays 0 on such an
     * instance.
     */
    public ModelAccounts(double total, String isoCode, String symbol) {
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.total = total;
    }

    public String getAccount() {
        return account;
    }

    public int getResource() {
        return resource;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public double getTotal() {
        return total;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Of the currency fields, only total has a setter; the ISO code and symbol are fixed after
     * construction.
     */
    public void setTotal(double total) {
        this.total = total;
    }
}
