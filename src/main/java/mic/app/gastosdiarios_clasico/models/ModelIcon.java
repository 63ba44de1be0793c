package mic.app.gastosdiarios_clasico.models;

/**
 * An icon: the name stored in the database and its drawable resource.
 */
public class ModelIcon {

    private String name;
    private int resource;

    public ModelIcon(String name, int resource) {
        this.name = name;
        // There are no setters: both values are fixed once constructed.
        this.resource = resource;
    }

    public String getName() {
        return name;
    }

    public int getResource() {
        return resource;
    }
}
