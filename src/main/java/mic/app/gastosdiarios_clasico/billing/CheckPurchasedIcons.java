/*
 * Works out which icon packs the user owns and records it on each ModelIconStore from IconFactory
 * and, on the billing path, as one boolean per SKU in shared preferences. The constructor picks
 * one of two paths. If the stored account email matches a fixed value, every pack is marked
 * purchased in memory only. Otherwise it builds a BillingHelper and starts setup, and only after
 * setup succeeds does it query the inventory asynchronously. gotInventoryListener then writes the
 * results. func, listIconPack and preferences are assigned before either path runs because the
 * listener reads all three.
 */
package mic.app.gastosdiarios_clasico.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelIconStore;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.IconFactory;

public class CheckPurchasedIcons {

    // Used for log messages
    private static final String TAG = "ICON_STORE";

    private List<ModelIconStore> listIconPack;
    private SharedPreferences preferences;
    private BillingHelper billingHelper;
    private Function func;

    // Listener that's called when we finish querying the items and subscriptions we own
    private BillingHelper.QueryInventoryFinishedListener gotInventoryListener =
            new BillingHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // On a failed query nothing is written, so the flags and the SKU preferences
                    // keep whatever values they had before.
                    if (result.isSuccess()) {
                        // Only decides whether the "no purchases" log line is written; it does not
                        // affect stored data.
                        boolean isPurchased = false;
                        for (ModelIconStore icon : listIconPack) {
                            if (inventory.hasPurchase(icon.getSku())) {
                                Log.i(TAG, "User is owner of: " + func.getstr(icon.getTitle()));
                                // Each SKU key is written true or false on every successful query,
                                // so a pack that is no longer in the inventory is reset to false.
                                preferences.edit().putBoolean(icon.getSku(), true).apply();
                                icon.setPurchased(true);
                                isPurchased = true;
                            } else {
                                preferences.edit().putBoolean(icon.getSku(), false).apply();
                                icon.setPurchased(false);
                            }
                        }
                        if (!isPurchased) {
                            Log.i(TAG, "User has not purchases");
                        }
                    } else {
                        Log.i(TAG, "Failed to access inventory: " + result);
                    }
                }
            };

    public CheckPurchasedIcons(Context context, IconFactory iconFactory) {
        Log.i(TAG, "CheckPurchasedIcons()");
        this.func = new Function(context);
        this.listIconPack = iconFactory.getListIconPack();
        this.preferences = func.getSharedPreferences();

        // On the developer path no BillingHelper is created, so getBillingHelper returns null for
        // this instance.
        if (isDeveloperAccount()) {
            this.activateAll();
        } else {
            this.startInAppBilling(context);
        }
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    private void startInAppBilling(Context context) {
        Log.i(TAG, "startInAppBilling()");

        String private_key = func.getstr(R.string.private_key);
        billingHelper = new BillingHelper(context, private_key);
        billingHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    try {
                        // The inventory query is only issued inside the setup callback; if another
                        // async operation is running, the exception is logged and no purchase
                        // state changes.
                        billingHelper.queryInventoryAsync(gotInventoryListener);
                        Log.i(TAG, "Setup successful! (" + result.getMessage() + ")");

                    } catch (BillingHelper.IabAsyncInProgressException err) {
                        Log.i(TAG, "Error querying inventory. Another async operation in progress");
                    }
                } else {
                    Log.i(TAG, "Problem setting up in-app billing: " + result);
                }
            }
        });
    }

    /**
     * Sets the in-memory flags only; unlike the inventory listener, it writes nothing to
     * preferences.
     */
    private void activateAll() {
        for (ModelIconStore icon : listIconPack) {
            icon.setPurchased(true);
        }
    }

    private boolean isDeveloperAccount() {
        String mail_dev = "owner@mail.example";
        // Returns false when no account email has been stored, because the key defaults to null.
        String mail_user = preferences.getString("mail_user_account", null);
        return mail_user != null && mail_user.equals(mail_dev);
    }
}
