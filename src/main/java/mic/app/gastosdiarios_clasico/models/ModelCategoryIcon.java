/*
 * Pairs a category name with an icon name and a checked flag that always starts false and changes
 * only through setChecked.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelCategoryIcon {

    private String category;
    private String icon;
    private boolean isChecked;

    public ModelCategoryIcon(String category, String icon) {
        this.category = category;
        this.icon = icon;
        this.isChecked = false;
    }

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
