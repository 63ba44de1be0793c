/*
 * Lists the icon packs in a RecyclerView and runs their in-app purchase. onCreate fills the static
 * fields: the pack list, preferences, dialog helper, adapter and billing helper. The static
 * methods and the purchase listener then use those fields, so they only work between onCreate and
 * onDestroy. buyIconPack starts a purchase with a random payload. The billing screen's result
 * comes back through onActivityResult to the helper, which calls mPurchaseFinishedListener. On
 * success the listener marks the pack as bought, refreshes the list, records the SKU in
 * preferences and shows a thanks dialog.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.security.SecureRandom;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterIconStore;
import mic.app.gastosdiarios_clasico.billing.BillingHelper;
import mic.app.gastosdiarios_clasico.billing.CheckPurchasedIcons;
import mic.app.gastosdiarios_clasico.billing.IabBroadcastReceiver;
import mic.app.gastosdiarios_clasico.billing.IabResult;
import mic.app.gastosdiarios_clasico.billing.Purchase;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelIconStore;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.IconFactory;

public class ActivityIconStore extends FragmentActivity implements
		DialogInterface.OnClickListener, IabBroadcastReceiver.IabBroadcastListener {
	
	private static final String TAG = "ICON_STORE";
	/**
	 * The same code launches the purchase flow and identifies its result in onActivityResult, so
	 * both places must keep using this constant.
	 */
	public static final int REQUEST_PURCHASE_ORDER = 10001;
	/**
	 * These are static so that the static buyIconPack, the dialog builders and the static listener
	 * can reach them without an activity instance.
	 */
	private static SharedPreferences prefe;
	private static List<ModelIconStore> listIconPack;
	private static BillingHelper mHelper;
	private static CustomDialog dialog;
	private static AdapterIconStore adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icon_store);

		Function function = new Function(this);
		IconFactory iconFactory = new IconFactory(this);
		
		listIconPack = iconFactory.getListIconPack();
		prefe = function.getSharedPreferences();
		dialog = new CustomDialog(this, this);

		// Create and set data with adapter
		adapter = new AdapterIconStore(listIconPack);
		adapter.setElements(this);

		// Create and set the list of icon packs
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		// Tells the RecyclerView that changes to the adapter's contents do not change its own
		// size, so it can skip a full relayout.
		recyclerView.setHasFixedSize(true);

		// Init the Billing
		CheckPurchasedIcons checkPurchasedIcons = new CheckPurchasedIcons(this, iconFactory);
		// The helper comes from CheckPurchasedIcons and is kept for launching purchases and for
		// handling their results.
		mHelper = checkPurchasedIcons.getBillingHelper();
    }

	@Override
	public void onResume() {
		super.onResume();
		new SetAnalytics(this, this, getClass().getSimpleName());
	}

	@Override
	public void receivedBroadcast() {
	}

	/**
	 * Closes the screen and plays the slide-out animation; onKeyDown also calls it for the
	 * hardware back key.
	 */
	public void onBackPressed(View view) {
		super.onBackPressed();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			final View view = getWindow().getDecorView().findViewById(android.R.id.content);
			onBackPressed(view);
		}
		// The method returns false for every key, back included, after the animated close has run.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (requestCode != REQUEST_PURCHASE_ORDER) {
			// Results for any other request code go to the default handling unchanged.
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		Log.i(TAG, "REQUEST_PURCHASE_ORDER");

		// Once onDestroy has cleared the helper, a late purchase result is dropped here.
		if (mHelper == null) return;

		// If the helper does not claim the result, it falls through to the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// destroy billing
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			// Clearing the field makes buyIconPack return early instead of using a disposed
			// helper.
			mHelper = null;
		}

		// destroy adapter
		if(adapter != null) {
			adapter = null;
		}

		// destroy dialog
		if (dialog != null) {
			dialog = null;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * Builds a 64-character payload and asks the helper to start the purchase with
	 * REQUEST_PURCHASE_ORDER. If the helper is null it returns silently. An
	 * IabAsyncInProgressException, raised while another billing operation is running, is only
	 * logged.
	 */
	public static void buyIconPack(ModelIconStore modelIconStore, Activity activity) {
		String payload = "";

		try {
			Log.i(TAG, "Try to purchase: " + modelIconStore.getSku());
			payload = getSecureStringRandom();
			if (mHelper == null) return;
			mHelper.launchPurchaseFlow(activity, modelIconStore.getSku(), REQUEST_PURCHASE_ORDER, mPurchaseFinishedListener, payload);

		} catch (BillingHelper.IabAsyncInProgressException e) {
			Log.i(TAG, "Error launching purchase flow");
		}
	}

	// Callback for when a purchase is finished
	private static BillingHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new BillingHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// A successful purchase runs in this order: thanks dialog, list update, then
			// preferences. Any other result only gets a log line.
			if (result.isSuccess()) {
				showThanksDialog();
				updateListIconPack(purchase.getSku());
				// Stores a true flag under the SKU itself and, separately, the most recent SKU
				// under "purchase_sku". Each edit is applied on its own.
				prefe.edit().putBoolean(purchase.getSku(), true).apply();
				prefe.edit().putString("purchase_sku", purchase.getSku()).apply();
				Log.i(TAG, "Purchase successful! (" + result + ", purchase: " + purchase +")");
				Log.i(TAG, purchase.getSku());
			} else {
				Log.i(TAG, "Error purchasing: " + result);
			}
		}
	};

	static void showThanksDialog() {
		dialogThanks();
	}

	/**
	 * Marks only the first pack whose SKU matches and then refreshes the adapter. If nothing
	 * matches, the list is not changed and not redrawn.
	 */
	private static void updateListIconPack(String sku) {
		for(ModelIconStore modelIconStore : listIconPack) {
			if(sku.equals(modelIconStore.getSku())) {
				modelIconStore.setPurchased(true);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Picks 64 characters uniformly from the 62-symbol alphabet using SecureRandom. Each
	 * nextInt(62) yields 0 to 61, so the whole string carries about 64 × 5.95 ≈ 381 bits.
	 */
	private static String getSecureStringRandom() {
		final SecureRandom random = new SecureRandom();
		int len = 64;
		final String possibilities = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		StringBuilder builder = new StringBuilder(len);
		for (int i = 0; i < len; i++)
			builder.append(possibilities.charAt(random.nextInt(possibilities.length())));

		return builder.toString();
	}

	private static void dialogThanks() {
		int dialogLayout = R.layout.dialog_thanks_purcharse;
		final Dialog dialog = ActivityIconStore.dialog.buildDialog(dialogLayout, false);

        // Plays the Tada animation on the heart image for 3000 ms while the dialog is open.
        YoYo.with(Techniques.Tada)
            .duration(3000)
            .playOn(dialog.findViewById(R.id.imageHeart));

		int text1 = R.id.text1;
		int buttonClose = R.id.buttonClose;

		ActivityIconStore.dialog.setTextDialog(text1);
		// The close button only dismisses this dialog; the purchase has already been recorded by
		// then.
		ActivityIconStore.dialog.setButtonDialog(buttonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public static void dialogInformation() {
		int dialogLayout = R.layout.dialog_icon_store_help;
		// Builds the help dialog from dialog_icon_store_help and passes its eleven text views and
		// its OK button to the shared CustomDialog. OK dismisses the dialog.
		final Dialog dialog = ActivityIconStore.dialog.buildDialog(dialogLayout, true);

		int textTitle1 = R.id.textTitle1;
		int textTitle2 = R.id.textTitle2;
		int category1 = R.id.textCategory1;
		int category2 = R.id.textCategory2;
		int category3 = R.id.textCategory3;
		int category4 = R.id.textCategory4;
		int category5 = R.id.textCategory5;
		int account1 = R.id.textAccount1;
		int account2 = R.id.textAccount2;
		int account3 = R.id.textAccount3;
		int account4 = R.id.textAccount4;
		int buttonOk = R.id.buttonOk;


		ActivityIconStore.dialog.setTextDialog(textTitle1);
		ActivityIconStore.dialog.setTextDialog(textTitle2);
		ActivityIconStore.dialog.setTextDialog(category1);
		ActivityIconStore.dialog.setTextDialog(category2);
		ActivityIconStore.dialog.setTextDialog(category3);
		ActivityIconStore.dialog.setTextDialog(category4);
		ActivityIconStore.dialog.setTextDialog(category5);
		ActivityIconStore.dialog.setTextDialog(account1);
		ActivityIconStore.dialog.setTextDialog(account2);
		ActivityIconStore.dialog.setTextDialog(account3);
		ActivityIconStore.dialog.setTextDialog(account4);
		ActivityIconStore.dialog.setButtonDialog(buttonOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
