package mic.app.gastosdiarios_clasico.models;

/**
 * One column of a table: its name and its SQLite type (TEXT, REAL, INTEGER).
 */
public class ModelField {

    private String name;
    private String type;

    public ModelField(String name, String type) {
        this.name = name;
        // Stored as given; nothing checks it against TEXT, REAL or INTEGER.
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
