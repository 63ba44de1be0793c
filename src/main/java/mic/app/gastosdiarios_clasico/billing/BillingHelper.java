/*
 * Wraps InAppBillingService for the app's licence checks. startSetup and queryInventoryAsync post
 * their work to a main-looper Handler, so they return at once, while launchPurchaseFlow does its
 * work and calls its listener before returning. The flagStartAsync/flagEndAsync pair guards one
 * query or purchase at a time. setupDone gates purchases, and disposeWhenFinished clears it and
 * mutes later setup and inventory callbacks.
 */
package mic.app.gastosdiarios_clasico.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

/**
 * In-app billing helper: sets up billing, queries the products the user owns and starts purchases
 * through the store's billing service. Listeners are called on the main thread, and only one
 * asynchronous operation may run at a time.
 */
public class BillingHelper {

    private static final String TAG = "ICON_STORE";

    /**
     * Codes as returned by InAppBillingService; IabResult counts only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final String ITEM_TYPE_INAPP = "inapp";

    private String packageName;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private boolean disposed = false;
    private boolean asyncInProgress = false;
    /**
     * Name of the running operation, used only in the exception message; empty when idle.
     */
    private String asyncOperation = "";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The store's answers carry no signed purchase data here, so the public key is not used.
     */
    public BillingHelper(Context context, String base64PublicKey) {
        this.packageName = context.getPackageName();
    }

    /**
     * Codes without a case read as "<code>:Unknown"; for example, 5 gives "5:Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:                  return "0:OK";
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "2:Service Unavailable";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:  return "7:Item Already Owned";
            default:                                          return code + ":Unknown";
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Log.i(TAG, "Starting in-app billing setup.");
        // The check runs on a later main-loop turn; a dispose before then makes the runnable
        // return without calling the listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) return;
                int response = InAppBillingService.isBillingSupported(packageName);
                IabResult result;
                // Only code 0 marks setup done; any other code leaves setupDone false, so a later
                // purchase answers code 2.
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    setupDone = true;
                    result = new IabResult(response, "Setup successful.");
                } else {
                    result = new IabResult(response, "Error checking for billing support.");
                }
                if (listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Checked on the caller's thread before posting, so a second query or a purchase started
        // before this one finishes throws the exception.
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                // Each SKU the service reports becomes an in-app Purchase keyed by its SKU, so a
                // SKU listed twice leaves one entry.
                for (String sku : InAppBillingService.getPurchases(packageName)) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, sku));
                }
                // Cleared even after a dispose, so the flag is never left set; the result passed
                // on is always code 0.
                flagEndAsync();
                if (!disposed && listener != null) {
                    listener.onQueryInventoryFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    /**
     * The store only accepts a purchase by answering with a purchase screen; here it has none and
     * refuses every purchase, so the listener always gets a failed result and no Purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Still throws if an inventory query is pending; the flag is cleared again before the
        // listener is called.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        // Without finished setup the service is not asked, and the result is code 2 (Service
        // Unavailable).
        if (!setupDone) {
            result = new IabResult(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE, "Billing is not set up yet");
        } else {
            Log.i(TAG, "Buying " + sku + ", item type: " + ITEM_TYPE_INAPP);
            // The service's return code becomes the result, so 7 (already owned) gives isSuccess
            // false, like any code other than 0.
            result = new IabResult(InAppBillingService.buy(packageName, sku), "Unable to buy item");
        }
        flagEndAsync();
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    /**
     * No purchase screen is ever opened, so no activity result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Listeners of operations still pending are not called after this.
     */
    public void disposeWhenFinished() {
        Log.i(TAG, "Disposing.");
        // Only the posted runnables read this flag; a purchase started afterwards fails with code
        // 2 because setupDone is cleared.
        disposed = true;
        setupDone = false;
    }

    /**
     * Synchronized on the helper, so the test and the set cannot interleave between threads.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }
}
