package mic.app.gastosdiarios_clasico.models;

/**
 * A row of a simple list: its text and whether it is the checked one.
 */
public class ModelSimpleText {

    private String text;
    private boolean isChecked;

    public ModelSimpleText(String text, boolean isChecked) {
        this.text = text;
        // There is no setter, so changing the checked row means building new instances.
        this.isChecked = isChecked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
