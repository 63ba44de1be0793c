/*
 * Describes an icon pack offered for purchase: title and image resource ids, a store SKU, and a
 * purchased flag.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelIconStore {

    private int title;
    private int image;
    private String sku;
    /**
     * Starts false and changes only through setPurchased; the constructor never sets it.
     */
    private boolean isPurchased = false;

    public ModelIconStore(int title, int image, String sku) {
        this.title = title;
        this.image = image;
        this.sku = sku;
    }

    public int getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }

    public String getSku() {
        return sku;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }
}
