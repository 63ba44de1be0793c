/*
 * Builds a contribution entry from a comma-separated string: the first field is the contribution
 * and the trimmed second field is the name.
 */
package mic.app.gastosdiarios_clasico.models;

import mic.app.gastosdiarios_clasico.R;

public class ModelContribution {

    private int image;
    private String name;
    private String contribution;

    public ModelContribution(String data) {
        String[] info = data.split(",");
        // With fewer than two fields, image stays 0 and name and contribution stay null; fields
        // after the second are ignored.
        if (info.length > 1) {
            image = R.drawable.ok_medium;
            name = info[1].trim();
            contribution = info[0];
        }
    }

    public int getImageView() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getContribution() {
        return contribution;
    }
}
