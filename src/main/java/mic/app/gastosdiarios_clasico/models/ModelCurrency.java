/*
 * Describes one currency choice: ISO code, symbol, icon name and selection flag, all fixed at
 * construction because the class has no setters.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelCurrency {

    private String isoCode;
    private String symbol;
    /**
     * Stored as a name string, not as a resource id.
     */
    private String icon;
    private boolean isSelected;

    public ModelCurrency(String isoCode, String symbol, String icon, boolean isSelected) {
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.icon = icon;
        this.isSelected = isSelected;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
