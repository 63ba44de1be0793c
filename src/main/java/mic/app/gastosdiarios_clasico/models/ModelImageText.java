/*
 * Pairs an int resource with either a text or an int string resource, plus a checked flag that
 * callers can toggle. The flag starts false unless the three-argument constructor supplies it.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelImageText {

    private int resource;
    private int stringResource;
    private String text;
    private boolean isChecked;

    public ModelImageText(String text, int resource) {
        this.text = text;
        this.resource = resource;
        isChecked = false;
    }

    public ModelImageText(String text, int resource, boolean isChecked) {
        this.text = text;
        this.resource = resource;
        this.isChecked = isChecked;
    }

    /**
     * Leaves text null, so getText returns null for items built this way and only getString
     * carries a value.
     */
    public ModelImageText(int resource, int stringResource) {
        this.stringResource = stringResource;
        this.resource = resource;
        isChecked = false;
    }

    public String getText() {
        return text;
    }

    public int getString() {
        return stringResource;
    }

    public int getResource() {
        return resource;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

}
