package mic.app.gastosdiarios_clasico.models;

/**
 * A user written to the Firebase tree as livetopic/users/<id>. The getters give the keys; the
 * empty constructor is the one Firebase needs.
 */
public class ModelUser {

    private String id;
    private String city;
    private String countryCode;
    /**
     * Text in dd/MM/yyyy, so ordering by this key sorts by day first, not by year.
     */
    private String date;

    /**
     * Leaves all fields null.
     */
    public ModelUser() {
    }

    public ModelUser(String id, String city, String countryCode, String date) {
        this.id = id;
        this.city = city;
        this.countryCode = countryCode;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    // dd/MM/yyyy
    public String getDate() {
        return date;
    }
}
