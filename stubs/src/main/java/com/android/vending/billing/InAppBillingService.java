package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service (the service an app binds to with
 * "com.android.vending.billing.InAppBillingService.BIND"). There is no store here, so it answers
 * as for a user who has paid for nothing: billing is supported, a package owns no products, and
 * a purchase fails because no payment can be taken. Only a test's own call to markOwned makes a
 * product owned.
 */
public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    // package name -> skus it owns
    private static final Map<String, Set<String>> owned = new HashMap<>();

    private InAppBillingService() {
    }

    /** In-app products are supported for every package. */
    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /** The skus the package owns: none, unless a test has marked some. */
    public static synchronized List<String> getPurchases(String packageName) {
        Set<String> skus = owned.get(packageName);
        return skus == null ? new ArrayList<String>() : new ArrayList<>(skus);
    }

    /** Starting a purchase: an owned sku cannot be bought again; any other cannot be paid for. */
    public static synchronized int buy(String packageName, String sku) {
        Set<String> skus = owned.get(packageName);
        if (skus != null && skus.contains(sku)) return RESULT_ITEM_ALREADY_OWNED;
        return RESULT_BILLING_UNAVAILABLE;
    }

    /** For tests only: marks a sku as owned by the package. */
    public static synchronized void markOwned(String packageName, String sku) {
        Set<String> skus = owned.get(packageName);
        if (skus == null) {
            skus = new HashSet<>();
            owned.put(packageName, skus);
        }
        skus.add(sku);
    }

    /** For tests only: forgets every owned sku. */
    public static synchronized void reset() {
        owned.clear();
    }
}
