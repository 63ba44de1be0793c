/*
 * Holds an owned product's type and SKU; Inventory keys purchases by getSku, and toString reads,
 * for example, "PurchaseInfo(type:inapp):" followed by the SKU.
 */
package mic.app.gastosdiarios_clasico.billing;

/**
 * A product the store reports as owned.
 */
public class Purchase {
    private String mItemType;
    private String mSku;

    public Purchase(String itemType, String sku) {
        mItemType = itemType;
        mSku = sku;
    }

    public String getSku() { return mSku; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mSku; }
}
