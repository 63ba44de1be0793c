package mic.app.gastosdiarios_clasico.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The products owned, as returned by an inventory query.
 */
public class Inventory {
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addPurchase(Purchase p) {
        // Keyed by SKU: a second purchase of the same SKU replaces the first.
        mPurchaseMap.put(p.getSku(), p);
    }
}
