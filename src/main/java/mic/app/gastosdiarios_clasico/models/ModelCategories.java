/*
 * Describes one category: its name, a sign string, an account name, an icon resource id and a
 * selection flag. Every field except the selection flag has a setter, so selection is fixed at
 * construction.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelCategories {

    private String category;
    /**
     * Kept as a raw string; this class does not check its value.
     */
    private String sign;
    private String account;
    private int resource;
    private boolean isSelected;

    public ModelCategories(String category, String sign, String account, int resource, boolean isSelected) {
        this.category = category;
        this.sign = sign;
        this.account = account;
        this.resource = resource;
        this.isSelected = isSelected;
    }

    public String getCategory() {
        return category;
    }

    public String getSign() {
        return sign;
    }

    public String getAccount() {
        return account;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
