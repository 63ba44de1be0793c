/*
 * Settings list entry holding three int values (icon, title, explanation) and a header flag, all
 * fixed by the constructor since there are no setters.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelSettings {

    private int icon, title, explanation;
    private boolean isHeader;

    public ModelSettings(int icon, int title, int explanation, boolean isHeader) {
        this.icon = icon;
        this.title = title;
        this.explanation = explanation;
        this.isHeader = isHeader;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public int getExplanation() {
        return explanation;
    }

    public boolean isHeader() {
        return isHeader;
    }
}
