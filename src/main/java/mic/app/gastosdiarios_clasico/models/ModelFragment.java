/*
 * Pairs a title resource id with a fragment tag string, both fixed at construction.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelFragment {

    private int title;
    private String tag;

    public ModelFragment(int title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public int getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }
}
