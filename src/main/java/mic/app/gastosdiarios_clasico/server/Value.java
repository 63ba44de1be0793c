/*
 * Holds one backup id with the name it maps to; for extras, name is the category and nameAccount
 * the account, which stays null when the two-argument constructor is used.
 */
package mic.app.gastosdiarios_clasico.server;

public class Value {

    private int id;
    private String name, nameAccount;

    public Value(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Value(int id, String name, String nameAccount) {
        this.id = id;
        this.name = name;
        this.nameAccount = nameAccount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameAccount() {
        return nameAccount;
    }
}
