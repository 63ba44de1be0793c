/*
 * Pairs a category name with a text width, both fixed at construction with no setters.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelCategoryWidth {

    private String category;
    private int textWidth;

    public ModelCategoryWidth(String category, int textWidth) {
        this.category = category;
        this.textWidth = textWidth;
    }

    public String getCategory() {
        return category;
    }

    public int getTextWidth() {
        return textWidth;
    }
}
