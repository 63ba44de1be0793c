/*
 * Lets the user choose how money amounts are displayed and which currency is active, and shows a
 * live sample of the result. onCreateView loads the format settings from SharedPreferences and
 * wires every selector, switch and the decimals picker to change a field and then call
 * updateSample. updateSample rebuilds the sample text and saves all five settings each time it
 * runs. The currency list is a Cursor over table_currencies, and a row click moves the shared
 * cursor and pointer to that row. Edit, delete and apply read from those two, so they depend on
 * that click happening first.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrenciesCursor;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterSimpleText;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelImageText;
import mic.app.gastosdiarios_clasico.models.ModelSimpleText;
import mic.app.gastosdiarios_clasico.utils.AddNewCurrencies;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentCurrencyFormat extends Fragment{

	/**
	 * List positions in the action dialog; showListActions adds its items in this same order, so
	 * reordering them would trigger the wrong action.
	 */
	private static final int CURRENCY_EDIT = 0;
	private static final int CURRENCY_DELETE = 1;
	private static final int CURRENCY_APPLY = 2;
	/**
	 * Values of gravity, saved as "currency_gravity"; right puts the symbol and ISO code after the
	 * number, left puts them before it.
	 */
	private static final int GRAVITY_LEFT = 0;
	private static final int GRAVITY_RIGHT = 1;
	private Context context;
	private Activity activity;
	private Function func;
	private CustomDialog dialog;
	private Database database;
	private Cursor cursor;
	private AdapterCurrenciesCursor adapter;
	private SharedPreferences preferences;
	private Button spinnerDecimals;
	private TextView textSample;
	private TextView textFormat1, textFormat2;
	private TextView textLeft, textRight;
	private ImageView switchSymbol, switchIsoCode;
	
	/**
	 * pointer is the row id of the last clicked currency and is used as its _id; format 0 or 1
	 * picks which separator character groups digits and which marks decimals.
	 */
	private int pointer, decimals, gravity, format;
	private boolean isVisibleSymbol, isVisibleIsoCode;
	private String symbol, isoCode;

	@Override
	public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
		this.activity = getActivity();
    }

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the support Fragment's internal field "D" through reflection after detaching
		try {
			// If the field is not found or cannot be set, the checked exception is rethrown
			// unchecked, so detaching fails loudly.
			Field childFragmentManager = Fragment.class.getDeclaredField("D");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Constructed on every resume with this class's simple name; the instance is not kept.
		new SetAnalytics(context, activity, this.getClass().getSimpleName());
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_currency_format, container, false);
		Theme theme;
		List<String> listGravities;
		
		func = new Function(context);
		dialog = new CustomDialog(context, activity);
		preferences = func.getSharedPreferences();
		database = new Database(context);
		theme = new Theme(context, view);

		theme.setLayoutMain(R.id.layoutMain);
	 	theme.setTextView(R.id.text1);
	 	theme.setTextView(R.id.text2);
	 	theme.setTextView(R.id.text3);
	 	
	 	// Each default here applies only when the key has never been saved; savePreferences writes
	 	// the same keys.
	 	isVisibleSymbol = preferences.getBoolean("symbol_visible", false);
	 	isVisibleIsoCode = preferences.getBoolean("iso_code_visible", false);
	 	gravity = preferences.getInt("currency_gravity", GRAVITY_LEFT);
	 	format = preferences.getInt("currency_format", 0);
	 	decimals = preferences.getInt("decimals_number", 2);
	 	
	 	// Constructed only for its side effects before the currency code is read; the instance is
	 	// discarded.
	 	new AddNewCurrencies(context);

		isoCode = database.getISOCode();
		symbol = database.getSymbol();
		// An empty code means no currency is selected yet, so USD with "$" becomes the default and
		// is also written to the database.
		if(isoCode.isEmpty()) {
			isoCode = "USD";
			symbol = "$";
			database.unSelectAllCurrencies();
			database.setISOCode(isoCode);
		}
		
		textSample = theme.setTextView(R.id.textSample);
		textSample.setTextColor(theme.getAccentColor());
		// Called before the selectors and switches exist; updateSample only touches textSample and
		// preferences, so this order works.
		updateSample();
		
		((LinearLayout)view.findViewById(R.id.layoutFormat)).setBackgroundResource(R.color.grey_800);
	 	textFormat1 = setSelector(view, R.id.textFormat1);
	 	textFormat2 = setSelector(view, R.id.textFormat2);
		
	 	((LinearLayout)view.findViewById(R.id.layoutDirection)).setBackgroundResource(R.color.grey_800);
	 	textLeft = setSelector(view, R.id.textLeft);
	 	textRight = setSelector(view, R.id.textRight);

 		// Assumes the gravities array has at least two entries, left then right.
 		listGravities = func.getListFromResource(R.array.gravities);
	 	textLeft.setText(listGravities.get(0));
	 	textRight.setText(listGravities.get(1));

	 	// Sets the highlight on the format and direction choices loaded from preferences.
	 	updateSelectors();

		spinnerDecimals = theme.setSpinner(R.id.spinnerDecimals);
		spinnerDecimals.setText(String.valueOf(decimals));
		
		switchSymbol = (ImageView)view.findViewById(R.id.imageSwitchSymbol);
		switchIsoCode = (ImageView)view.findViewById(R.id.imageSwitchIsoCode);
		setSwitch(switchSymbol, isVisibleSymbol);
		setSwitch(switchIsoCode, isVisibleIsoCode);

		// Each selector and switch handler changes one field, refreshes the highlights or switch
		// image, and then calls updateSample, which also persists the change.
		textFormat1.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				format = 0;
				updateSelectors();
				updateSample();
			}
		});

	 	textFormat2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				format = 1;
				updateSelectors();
				updateSample();
			}
		});
		
	 	textLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gravity = GRAVITY_LEFT;
				updateSelectors();
				updateSample();
			}
		});
		
	 	textRight.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				gravity = GRAVITY_RIGHT;
				updateSelectors();
				updateSample();
			}
		});
		
	 	spinnerDecimals.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				showListDecimals();
			}
		});
	 	
	 	switchSymbol.setOnClickListener(new View.OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
		 		isVisibleSymbol = !isVisibleSymbol;
		 		setSwitch(switchSymbol, isVisibleSymbol);
		 		updateSample();
	 		}
	 	});
	 	
	 	switchIsoCode.setOnClickListener(new View.OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
		 		isVisibleIsoCode = !isVisibleIsoCode;
		 		setSwitch(switchIsoCode, isVisibleIsoCode);
		 		updateSample();
	 		}
	 	});

	 	ListView listCurrencies = theme.setListView(R.id.listCurrencies);
	 	cursor = getCursor();
	 	adapter = new AdapterCurrenciesCursor(context, cursor, database);
	 	listCurrencies.setAdapter(adapter);
	 	
	 	// Scrolling is deferred inside the method so the list has items to scroll to.
	 	scrollListCurrencies(listCurrencies);

	 	listCurrencies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// Saves the row id and moves the shared cursor to the clicked row, so edit, delete
        		// and apply act on that row.
        		pointer = (int) id;
        		cursor.moveToPosition(position);
        		showListActions(view);
        	}
        });
		
		theme.setImageButton(R.id.buttonAddCurrency).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true means a new row; saveCurrency then writes it with id 0 instead of pointer.
				editCurrency(true);
			}
		});
			
	 	return view;
	}
	
	/**
	 * Shows the choices 0, 2, 3, 4, 5 and 6 decimals; 1 is not offered, and the flag on each item
	 * marks the current value.
	 */
	private void showListDecimals() {
		final Dialog dialogDecimals = dialog.buildDialog(R.layout.dialog_listview, true);
		List<ModelSimpleText> list = new ArrayList<>();

		list.add(new ModelSimpleText("0", decimals == 0));
		list.add(new ModelSimpleText("2", decimals == 2));
		list.add(new ModelSimpleText("3", decimals == 3));
		list.add(new ModelSimpleText("4", decimals == 4));
		list.add(new ModelSimpleText("5", decimals == 5));
		list.add(new ModelSimpleText("6", decimals == 6));
		
		ListView listView = (ListView) dialogDecimals.findViewById(R.id.listView);
		listView.setAdapter(new AdapterSimpleText(context, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// List position does not equal the value; position 1 maps to 2 decimals, and every
        		// later position maps to its position plus one.
        		switch(position) {
        			case 0: decimals = 0; break;
        			case 1: decimals = 2; break;
        			case 2: decimals = 3; break;
        			case 3: decimals = 4; break;
        			case 4: decimals = 5; break;
        			case 5: decimals = 6; break;
        		}
        		spinnerDecimals.setText(String.valueOf(decimals));
        		updateSample();
        		dialogDecimals.dismiss();
        	}
		});
	}

	/**
	 * anchor is the clicked row's view, passed on so delete can animate it.
	 */
	private void showListActions(final View anchor) {
		final Dialog dialogActions = dialog.buildDialog(R.layout.dialog_listview, true);
		List<ModelImageText> list = new ArrayList<>();

		list.add(new ModelImageText(R.drawable.option_edit, R.string.edit));
		list.add(new ModelImageText(R.drawable.option_delete, R.string.delete));
		list.add(new ModelImageText(R.drawable.option_change_icon, R.string.select_currency));
		
		ListView listView = (ListView) dialogActions.findViewById(R.id.listView);
		listView.setAdapter(new AdapterImageText(activity, func.isTablet(), list, true));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		switch(position) {
        			case CURRENCY_EDIT: editCurrency(false); break;
        			case CURRENCY_DELETE: deleteCurrency(anchor); break;
        			case CURRENCY_APPLY: applyCurrency(); break;
        		}
        		dialogActions.dismiss();
        	}
		});
	}
	
	/**
	 * For an edit, the fields are filled from the cursor row chosen by the last list click.
	 */
	private void editCurrency(final boolean isNew) {
		final Dialog dialogEdit = dialog.buildDialog(R.layout.dialog_edit_currency, true);

		dialog.setTitleDialog(R.id.titleDialog).setText(isNew ? R.string.currency_new : R.string.currency_edit);
		dialog.setTextDialog(R.id.text1);
		dialog.setTextDialog(R.id.text2);
		final EditText editIsoCode = dialog.setEditDialog(R.id.editISOCode);
		final EditText editSymbol = dialog.setEditDialog(R.id.editSymbol);
		Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
		Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
		
		if(isNew) {
			editIsoCode.setText("");
			editSymbol.setText("");
		} else {
			editIsoCode.setText(database.getString(cursor, "iso_code"));
			editSymbol.setText(database.getString(cursor, "symbol"));
		}
		
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCurrency(isNew, editIsoCode, editSymbol, dialogEdit);
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogEdit.dismiss();
			}
		});
		
		dialogEdit.show();
	}

	/**
	 * Rejects an empty ISO code first, then an empty symbol, showing one attention message and
	 * leaving the dialog open. Nothing else is checked, so duplicates are not caught here.
	 */
	private void saveCurrency(boolean isNew, EditText editIsoCode, EditText editSymbol, Dialog dialogEdit) {
		String newIsoCode = editIsoCode.getText().toString();
		String newSymbol = editSymbol.getText().toString();
		boolean isOk = true;

		if(newIsoCode.isEmpty()) {
			isOk = false;
			dialog.createDialog(R.string.message_attention_43, "", R.layout.dialog_attention);
		} else if(newSymbol.isEmpty()) {
			isOk = false;
			dialog.createDialog(R.string.message_attention_44, "", R.layout.dialog_attention);
		}

		if(isOk) {
			// id 0 is passed for a new currency; an edit passes the clicked row's _id.
			int id = isNew ? 0 : pointer;
			database.writeCurrency(id, newIsoCode, newSymbol, "");
			updateAdapter();
			dialogEdit.dismiss();
		}
	}
	
	private void deleteCurrency(final View anchor) {
		// The currently selected currency cannot be deleted; only an attention message is shown.
		if(database.getBoolean(cursor, "selected")) {
			dialog.createDialog(R.string.message_attention_45, "", R.layout.dialog_attention);
		} else {
			final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm, true);
			
			TextView textBody = dialog.setTextDialog(R.id.textBody);
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

			textBody.setText(R.string.message_question_01);
			
			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogConfirm.dismiss();
					delete(anchor);
				}
			});
			
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogConfirm.dismiss();
				}
			});
		}
	}
	
	private void delete(View view) {
		// The condition is built by concatenating the int pointer, so it matches the single row
		// with that _id.
		database.delete("table_currencies", "_id='"+pointer+"'");
		func.toast(R.string.message_toast_02);
		// The row view plays the delete animation first. The cursor is refreshed only after
		// func.getAnimationDelay, so the row stays visible until the animation ends.
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.delete));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				updateAdapter();
			}
		}, func.getAnimationDelay());
	}
	
	/**
	 * Takes the code and symbol from the clicked row and makes it the only selected currency. It
	 * then asks whether to change the accounts' currency and refreshes both the list and the
	 * sample.
	 */
	private void applyCurrency() {
		isoCode = database.getString(cursor, "iso_code");
		symbol = database.getString(cursor, "symbol");
		database.unSelectAllCurrencies();
		database.setISOCode(isoCode);
		dialogUpdateCurrencyAccounts(isoCode);
		updateAdapter();
		updateSample();
	}
	
	/**
	 * The code is captured so the OK handler can pass it to updateCurrencyAccounts; Cancel only
	 * closes the dialog.
	 */
	private void dialogUpdateCurrencyAccounts(final String isoCode) {
		final Dialog dialogConfirm = dialog.buildDialog(R.layout.dialog_confirm, true);
		TextView textBody = dialog.setTextDialog(R.id.textBody);
		Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
		Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
		
		textBody.setText(R.string.message_question_17);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateCurrencyAccounts(isoCode, dialogConfirm);
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogConfirm.dismiss();
			}
		});
	}
	
	/**
	 * The Dialog parameter hides the CustomDialog field of the same name, so dialog.dismiss() here
	 * closes the confirmation.
	 */
	private void updateCurrencyAccounts(String isoCode, Dialog dialog) {
		database.updateCurrencyAccounts(isoCode);
		Toast.makeText(context, R.string.message_toast_01, Toast.LENGTH_LONG).show();
		dialog.dismiss();
	}
	
	/**
	 * Formats the fixed value 6785.0 with the current settings. For example, with format 0, left
	 * gravity, 2 decimals and no symbol or code, the pattern is "#,##0.000" with at most 2
	 * fraction digits. That gives 6, the grouping character, 785, the decimal character and 00.
	 */
	private void updateSample() {
		DecimalFormat df;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		char separator1 = (char) 44;
		char separator2 = (char) 46;
		String pattern, sampleStr;			
		
		// Format 1 swaps the two characters, so grouping and decimal marks trade places.
		if(format == 1) {
			separator1 = (char) 46;
			separator2 = (char) 44;
		}
		
		pattern = "#,##0."+getDecimals(decimals);

		if(isVisibleSymbol) {
			symbols.setCurrencySymbol(symbol);
			pattern = gravity == GRAVITY_RIGHT ? "#,##0."+getDecimals(decimals)+" \u00A4" : "\u00A4 #,##0."+getDecimals(decimals);
		}
		
		symbols.setGroupingSeparator(separator1);
		symbols.setDecimalSeparator(separator2);
		symbols.setMonetaryDecimalSeparator(separator2);
		df = new DecimalFormat(pattern, symbols);
		// Lowering the maximum below the pattern's zero count also lowers the minimum. With 0
		// decimals, the "00" from getDecimals yields no fraction and no decimal mark, as in 6
		// grouped with 785.
		df.setMaximumFractionDigits(decimals > 0 ? decimals : 0);
		sampleStr = df.format(6785.0);
		
		// The ISO code is added as plain text around the formatted number, on the same side as the
		// symbol and separated by a space.
		if(isVisibleIsoCode) {
			if(gravity == GRAVITY_RIGHT) {
				sampleStr = df.format(6785.0)+" "+isoCode;
			}else {
				sampleStr = isoCode+" "+df.format(6785.0);
			}
		}
		
		textSample.setText(sampleStr);
		// Every sample refresh also saves all settings, including the first one in onCreateView.
		savePreferences();
	}
	
	/**
	 * Waits 200 ms, then walks every row and scrolls to each selected one, so the last selected
	 * row wins. This leaves the shared cursor moved, but item clicks reposition it before use.
	 */
	private void scrollListCurrencies(final ListView listView) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(cursor.moveToFirst()) {
					do{
			    		if(database.getBoolean(cursor, "selected")) {
			    			listView.smoothScrollToPosition(cursor.getPosition());
			    		}
					} while(cursor.moveToNext());
				}
			}
		}, 200);
	}
	
	/**
	 * The chosen option gets the blue gradient and the other gets resource 0, which clears its
	 * background.
	 */
	private void updateSelectors() {
		if(format == 0) {
			textFormat1.setBackgroundResource(R.drawable.button_gradient_blue);
			textFormat2.setBackgroundResource(0);
		} else {
			textFormat1.setBackgroundResource(0);
			textFormat2.setBackgroundResource(R.drawable.button_gradient_blue);
		}
		if(gravity == GRAVITY_LEFT) {
			textLeft.setBackgroundResource(R.drawable.button_gradient_blue);
			textRight.setBackgroundResource(0);
		} else {
			textLeft.setBackgroundResource(0);
			textRight.setBackgroundResource(R.drawable.button_gradient_blue);
		}
	}
	
	private TextView setSelector(View v, int id) {
		TextView txtView = (TextView) v.findViewById(id);
		txtView.setBackgroundResource(0);
		return txtView;
	}
	
	/**
	 * Returns decimals + 1 zeros, or "00" for 0. For 3 the result is "0000", and the extra zeros
	 * are trimmed by setMaximumFractionDigits in updateSample.
	 */
	private String getDecimals(int decimals) {
 		String result = "";
		
		for(int i = 0; i <= decimals; i++)
			result += "0";
		if(decimals == 0)
			result = "00";
		
		return result;
	}
	
	private void setSwitch(ImageView img, boolean isEnable) {
		img.setImageResource(isEnable ? R.drawable.switch_on_small : R.drawable.switch_off_small);
	}

	/**
	 * Requeries the table ordered by iso_code and swaps it into the adapter, which replaces the
	 * shared cursor. A row must be clicked again before edit, delete or apply.
	 */
	private void updateAdapter() {
		cursor = getCursor();
		adapter.changeCursor(cursor);
	}
	
	private Cursor getCursor() {
		return database.getCursorOrder("table_currencies", "*", "iso_code");
	}
	
	/**
	 * apply() writes in the background, so a call does not wait for the disk.
	 */
	private void savePreferences() {
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt("decimals_number",  decimals);
		editor.putBoolean("symbol_visible", isVisibleSymbol);
		editor.putBoolean("iso_code_visible", isVisibleIsoCode);
		editor.putInt("currency_gravity", gravity);
		editor.putInt("currency_format", format);
		
		editor.apply();
	}
	
}
