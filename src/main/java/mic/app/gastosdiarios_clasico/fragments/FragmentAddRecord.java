/*
 * Runs the form that adds one expense or income record. onCreateView inflates and themes the
 * views, fills in a default account, category, date and time, and wires click listeners to
 * dialogs, the calculator, photo capture and the save action. setTypeAdd reads the "edit_fragment"
 * preference and sets the sign that both the category lookup and the saved record depend on.
 * saveMovement validates the input, writes the record through Database, refreshes the host's
 * balance on tablet landscape, may ask for a rating and then clears the form. State is shared with
 * other screens through SharedPreferences keys such as "account_name", "new_category" and
 * "real_date".
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityEditCategories;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.utils.Calculator;
import mic.app.gastosdiarios_clasico.utils.CapturePhotos;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class FragmentAddRecord extends Fragment {

	/**
	 * Type codes compared with the "edit_fragment" preference in setTypeAdd and passed on through
	 * "fragment_categories_list" when categories are edited.
	 */
	private static final int FRAGMENT_EXPENSE = 1;
    private static final int FRAGMENT_INCOME = 0;
	private static final String TAG = "ADD_RECORDS";
	private Activity activity;
	private Context context;
	private CustomDialog dialog;
	private Function func;
    private Database database;
    private SharedPreferences preferences;
    private SetAnalytics analytics;
    private CapturePhotos capture;
	private EditText editAmount, editDetail;
	private Button spinnerAccount, spinnerCategory, spinnerDate, spinnerTime;
	/**
	 * realDate is the stored date string, sign is "-" for expenses and "+" for incomes, and
	 * account is the chosen account name; an empty account blocks saving.
	 */
	private String realDate, sign, account;
    /**
     * Cleared by showKeyboard so the keyboard opens on the first resume only.
     */
    private boolean isFirstOpen = true;
	private int typeFragment;
    /**
     * The host activity, cast in onAttach; updateBalanceView calls it after a save.
     */
    public OnChangeBalanceListener balance;

    public interface OnChangeBalanceListener {
        public void updateBalance();
    }

    /** FRAGMENT INTERFACE METHODS */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		activity = getActivity();
        // The host activity must implement OnChangeBalanceListener, or this cast throws
        // ClassCastException when the fragment attaches.
        balance = (OnChangeBalanceListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
        // Clears a field declared on Fragment, found by name through reflection, once the normal
        // detach has run; if the lookup or the write fails, the checked exception is rethrown
        // unchecked so the failure is not silent.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("D");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
	}

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard opens only on the first resume, a category chosen on another screen is
        // picked up, and the time spinner is reset to the current time on every resume, so a time
        // picked earlier is replaced after returning.
        showKeyboard();
        updateCategoryNew();
        spinnerTime.setText(func.getTimeToDisplay(func.getTime()));
        // Built on each resume; saveMovement uses it to track every saved record.
        analytics = new SetAnalytics(context, activity, getClass().getSimpleName());
    }

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_records, container, false);

        /* OBJECTS */
        capture = new CapturePhotos(context, activity, this);
		// These helpers are created before anything below uses them, and getSelectedAccount needs
		// both database and func.
		database = new Database(context);
		dialog = new CustomDialog(context, activity);
		func = new Function(context);
		preferences = func.getSharedPreferences();
		account = getSelectedAccount();

        /* THEME */
        Theme theme = new Theme(context, view);
        theme.setScrollMain(R.id.scrollMain);
        TextView titleText = theme.setTextView(R.id.text01);
        theme.setTextView(R.id.text02);
        theme.setTextView(R.id.text03);
        theme.setTextView(R.id.text04);
        editAmount = theme.setEditText(R.id.editAmount);
        editDetail = theme.setEditText(R.id.editDetail);
        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = theme.setSpinner(R.id.spinnerCategory);
        spinnerDate = theme.setSpinner(R.id.spinnerDate);
        spinnerTime = theme.setSpinner(R.id.spinnerTime);
        ImageView photo01 = (ImageView) view.findViewById(R.id.imagePhoto01);
        ImageView photo02 = (ImageView) view.findViewById(R.id.imagePhoto02);
        ImageView photo03 = (ImageView) view.findViewById(R.id.imagePhoto03);
        Button buttonAdd = theme.setButton(R.id.buttonSave);
        Button buttonCategories = theme.setButton(R.id.buttonCategories);
        ImageView imageAmount = (ImageView) view.findViewById(R.id.imageAmount);
        ImageView imageCalculator = (ImageView) view.findViewById(R.id.imageCalculator);
        // Without the PRO screen the account row is hidden, but a default account is still set and
        // saved with each record.
        if (!func.isScreenPRO()) {
            view.findViewById(R.id.layoutAccount).setVisibility(View.GONE);
        }

        /* SET IMAGE VIEWS URI */
        capture.setImageViews(photo01, photo02, photo03);

		/* SET DEFAULT VALUES */
        setAccount(account, database.getAccountIcon(account));
        resetSpinnerCategory();

		/* SET DATE ON SPINNER DATE AND DIALOG */
		realDate = func.getDate();
		// The dialog helper keeps its own copy of the date for the calendar picker.
		dialog.updateRealDate(realDate);
		spinnerDate.setText(func.getDateToDisplay(realDate));

		/* SET TYPE EDIT RECORD */
		setTypeAdd(titleText, imageAmount, buttonCategories);

        /* OPEN DIALOG CALCULATION */
        imageCalculator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Calculator(editAmount, context, activity);
			}
		});

        /* DIALOG ADD AND EDIT CATEGORIES */
		spinnerCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showListCategories();
			}
		});

        /* DIALOG SELECT ACCOUNT */
        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListAccounts();
            }
        });

		/* MANAGE A CALENDAR DIALOG */
		spinnerDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.Calendar(spinnerDate);
			}
		});

		/* SHOW DIALOG TIME */
		spinnerTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dialogTime(spinnerTime);
			}
		});

		/* ADD RECORD */
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                saveMovement();
			}
		});

        /* LAUNCH THE DIALOG EDIT CATEGORIES */
        buttonCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCategories();
            }
        });

        /* ADD PHOTOS */
        ImageButton buttonCamera = theme.setImageButton2(R.id.buttonCamera);
        ImageButton buttonGallery = theme.setImageButton2(R.id.buttonGallery);
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.takePhotoFromCamera();
            }
        });
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.takePhotoFromGallery();
            }
        });
        photo01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes 0, 1 and 2 match photo01, photo02 and photo03 in the order given to
                // setImageViews.
                capture.dialogViewPhoto(0);
            }
        });
        photo02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.dialogViewPhoto(1);
            }
        });
        photo03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture.dialogViewPhoto(2);
            }
        });

		return view;
	}

	/** 
	 * Validate the data and save the values in the database 
	*/
	public void saveMovement() {
		// Reads the raw input, checks it, and only when every check passes writes the record,
		// updates the balance, may ask for a rating, and clears the form.
		String amount = editAmount.getText().toString(),
                category = spinnerCategory.getText().toString(),
                categoryDefault = func.getstr(R.string.spinner_category);
		boolean save = true;

		// The checks run in order and only the first failure shows a dialog. Only the exact texts
		// "" and "0" are caught here, so "0.0" goes on to the later checks.
		if (amount.equals("") || amount.equals("0")) {
			dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
			save = false;
		} else if (category.equals(categoryDefault)) {
			/* Validate type of record */
			int message;
			// The warning text depends on whether an income or an expense is being added.
			if (sign.equals("+")) {
				message = R.string.message_attention_11;
			} else {
				message = R.string.message_attention_02;
			}
			dialog.createDialog(message, "", R.layout.dialog_attention);
			save = false;
        } else if (account.equals("")) {
            dialog.createDialog(R.string.message_attention_24, "", R.layout.dialog_attention);
            save = false;
		} else if (!func.isValidDouble(amount)) {
			String msg = func.getstr(R.string.message_attention_46);
			dialog.createDialog(R.string.message_attention_01, msg, R.layout.dialog_attention);
			save = false;
		}

		if (save) {
            /* PREFERENCE LAST DATE INSERT */
            String time = func.getTimeApp(spinnerTime.getText().toString());
            // The saved date comes from the "real_date" preference, falling back to today from
            // func.getDate(), not from the date spinner's text.
            realDate = preferences.getString("real_date", func.getDate());
			String type = "expense";
            if (sign.equals("+")) {
                type = "income";
            }
            analytics.setTracker("new_record", type);

            /* SAVE THE PHOTO AND GET THE NAMES */
            capture.savePhotos();

			/* INSERT RECORD INTO DATABASE AND VALIDATED DATA */
            amount = func.getFormattedValue(amount);
			// Account and category are taken from the spinner text, so the record stores exactly
			// what the user sees.
			database.writeMovement(0, spinnerAccount.getText().toString(), spinnerCategory.getText().toString(),
                    amount, sign, editDetail.getText().toString(), realDate, time, capture.getPhotoNames(), "", true, false);
			func.toast(R.string.message_toast_01);

            /* UPDATE BALANCE ON SCREEN */
            updateBalanceView();

			/* SUGGESTING RATE THIS APP */
			suggestionToRateApp();

			/* CLEAN THE VIEWS */
			resetViews();
		}
	}

    private void updateBalanceView() {
        // The host's balance is refreshed only in tablet landscape layouts.
        if (func.isTabletLandscape()) {
            balance.updateBalance();
        }
    }

    /* CATEGORY DIALOG */
    private void showListCategories() {
        String category = spinnerCategory.getText().toString();
        // The list depends on the current category text, the sign and the account. When it is
        // empty, the create-category dialog for this account opens instead.
        final List<ModelCategories> listCategories = database.getListRowCategories(category, sign, account, false);
        if (!listCategories.isEmpty()) {
            final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = dialog.setListViewDialog(R.id.listView);
            AdapterListCategories categoryList = new AdapterListCategories(context, func.isTablet(), listCategories);
            listView.setAdapter(categoryList);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelCategories row = listCategories.get(position);
                    // Black text marks a real choice, while the placeholder uses grey, as set in
                    // resetSpinnerCategory.
                    setCategory(row.getCategory(), row.getResource(), R.color.black);
                    listDialog.dismiss();
                }
            });
        } else {
            dialog.dialogCreateCategories(account);
        }
    }

    /* ACCOUNTS DIALOG */
    private void showListAccounts() {
        final List<ModelAccounts> accountList = database.getListRowAccounts(account);
        // Changing accounts requires PRO; otherwise a license dialog is shown.
        if (func.isPRO()) {
            final Dialog listDialog = dialog.buildDialog(R.layout.dialog_listview, true);
            ListView listView = dialog.setListViewDialog(R.id.listView);
            AdapterListAccounts adapterList = new AdapterListAccounts(context, func.isTablet(), accountList);
            listView.setAdapter(adapterList);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelAccounts row = accountList.get(position);
                    // The field is updated first so later category lookups and saves use the new
                    // account; setAccount's parameter shadows this field.
                    account = row.getAccount();
                    setAccount(row.getAccount(), row.getResource());
                    listDialog.dismiss();
                }
            });
        } else {
            dialog.dialogLicenseRequired();
        }
    }

	/** 
	 * The number of records saved must be greater than or equal to the
	 * goal stored in the preferences. 
	 * Then a dialog is shown asking the user if he or she wants to rate this app. 
	 * If you click on the Ok button the market is opened to comment this app.
	 * If you click on the Cancel button the goal increases by 20.
	 * Pressing outside the dialog box shows the message again next time. 
	*/
	private void suggestionToRateApp() {
		// The defaults apply until the keys are first written: ask is true, the counter starts at
		// 1 and the goal is 20.
		boolean askRate = preferences.getBoolean("ask_rate", true);
		int savedExpenses = preferences.getInt("saved_expenses", 1);
		final int goalToAsk = preferences.getInt("goal_to_ask", 20);

		// Example: when the stored counter reaches 20 with the default goal, the dialog shows and
		// the counter is then saved as 21.
		if (savedExpenses >= goalToAsk && askRate) {
			final Dialog rateDialog = dialog.buildDialog(R.layout.dialog_rate_app, true);
			dialog.setTextDialog(R.id.text1);
			dialog.setTextDialog(R.id.text2);

			/* SET THE ANIMATION ON THE STARS */
			ImageView imageStar01 = (ImageView) rateDialog.findViewById(R.id.imageStar01);
			ImageView imageStar02 = (ImageView) rateDialog.findViewById(R.id.imageStar02);
			ImageView imageStar03 = (ImageView) rateDialog.findViewById(R.id.imageStar03);
			ImageView imageStar04 = (ImageView) rateDialog.findViewById(R.id.imageStar04);
			ImageView imageStar05 = (ImageView) rateDialog.findViewById(R.id.imageStar05);
			startAnimation(imageStar01, imageStar02, imageStar03, imageStar04, imageStar05);

			Button btnOk = dialog.setButtonDialog(R.id.buttonOk);
			Button btnCancel = dialog.setButtonDialog(R.id.buttonCancel);
			CheckBox checkBox = dialog.setCheckBoxDialog(R.id.checkDontShow);
			checkBox.setVisibility(View.VISIBLE);
			
			// Open the market app
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disable this message on the next time
					preferences.edit().putBoolean("ask_rate", false).apply();

					// Start the market app
					try {
						Uri uri = Uri.parse("market://" + func.getPackageApp());
						activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException e) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/" + func.getPackageApp())));
					}
					rateDialog.dismiss();
				}
			});
			// Sums the goal_to_ask with 20 to show message again on the next time
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: cancelling at goal 20 stores 40, so the next prompt comes once the
					// counter reaches 40, twenty saves later.
					preferences.edit().putInt("goal_to_ask", goalToAsk + 20).apply();
					rateDialog.dismiss();
				}
			});
			// Dont't show the dialog on the next time !!
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking the box stores ask_rate as false and unticking stores true again,
					// independently of which button closes the dialog.
					preferences.edit().putBoolean("ask_rate", !isChecked).apply();
				}
			});
		}

		/* INCREMENT THE COUNTER EACH TIME THIS METHOD IS CALLED */
		savedExpenses += 1;
		preferences.edit().putInt("saved_expenses", savedExpenses).apply();
	}

	/** 
	 * This method load a sequence of images to show the animation on the stars
	*/
	private void startAnimation(ImageView imageStar01, ImageView imageStar02,
								ImageView imageStar03, ImageView imageStar04, ImageView imageStar05) {

		// One animation resource is loaded per star, and all five are started in the same pass.
		final Animation animStart01 = AnimationUtils.loadAnimation(context, R.anim.start_animation_01);
		final Animation animStart02 = AnimationUtils.loadAnimation(context, R.anim.start_animation_02);
		final Animation animStart03 = AnimationUtils.loadAnimation(context, R.anim.start_animation_03);
		final Animation animStart04 = AnimationUtils.loadAnimation(context, R.anim.start_animation_04);
		final Animation animStart05 = AnimationUtils.loadAnimation(context, R.anim.start_animation_05);

		imageStar01.startAnimation(animStart01);
		imageStar02.startAnimation(animStart02);
		imageStar03.startAnimation(animStart03);
		imageStar04.startAnimation(animStart04);
		imageStar05.startAnimation(animStart05);
	}

	/** 
	 * Show the soft keyboard automatically the first time the fragment is resumed.
	*/
	private void showKeyboard() {
		if (isFirstOpen) {
			// Shows the keyboard for the amount field and focuses it, then clears the flag so
			// later resumes skip this.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editAmount, InputMethodManager.SHOW_IMPLICIT);
			editAmount.requestFocus();
			isFirstOpen = false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the keyboard tied to the amount field's window so it does not stay open after the
		// fragment is destroyed.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editAmount.getWindowToken(), 0);
	}

	/**
	 * Update the spinner category after that the user return in the activity
	 * with the name and the resource icon of the new category.
	*/
	private void updateCategoryNew() {
		// Another screen leaves the chosen category's name and icon in preferences. The value
		// "delete_category" means the category was removed, so the spinner goes back to the
		// placeholder.
		String name = preferences.getString("new_category", "");
		if (!name.isEmpty()) {
            if (name.equals("delete_category")) {
                resetSpinnerCategory();
            } else {
                int resource = preferences.getInt("icon_category", R.drawable.category_empty);
                setCategory(name, resource, R.color.black);
            }
		}
        // Both keys are reset on every call so a choice is applied only once, even if the fragment
        // resumes again.
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        preferences.edit().putString("new_category", "").apply();
	}

    private void resetSpinnerCategory() {
        // The placeholder text and grey colour shown when no category is chosen; saveMovement
        // compares against the same string.
        String category = func.getstr(R.string.spinner_category);
        setCategory(category, R.drawable.category_empty, R.color.grey_600);
    }

	private void resetViews() {
		editAmount.setText("");
		editDetail.setText("");
        resetSpinnerCategory();
		editAmount.requestFocus();
        capture.clearPhotos();
	}

	private void setAccount(String account, int resource) {
        // Saves the account under "account_name" and resets the category, since the category list
        // depends on the account.
        preferences.edit().putString("account_name", account).apply();
        spinnerAccount.setText(account);
        spinnerAccount.setCompoundDrawablesWithIntrinsicBounds(resource, 0, R.drawable.down_simple, 0);
        resetSpinnerCategory();
    }

    private void setCategory(String category, int resource, int color) {
        spinnerCategory.setText(category);
        // The color argument is a color resource id, resolved here through Resources.getColor.
        spinnerCategory.setTextColor(context.getResources().getColor(color));

        /* SET THE SMALL ICON ON THE SPINNER */
        try {
            // A missing drawable is logged instead of crashing, and the text is already set by
            // this point.
            spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(resource, 0, R.drawable.down_simple, 0);
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    private String getSelectedAccount() {
        String account = database.getFirstSelectedAccount();
        // If the stored selection is the "all" entry, the first account in the list is used, or
        // the cash string when there are no accounts.
        if (account.equals(func.getstr(R.string.all))) {
            // Return the first account from the list
            List<String> listAccounts = database.getListAccounts();
            if (!listAccounts.isEmpty()) {
                account = listAccounts.get(0);
            } else {
                account = func.getstr(R.string.cash);
            }
        }
        return account;
    }

    /* LAUNCH THE DIALOG EDIT CATEGORIES */
    private void editCategories() {
        // The current account, the tab-hiding flag and the record type are written to preferences
        // before ActivityEditCategories starts, so that screen can read them on launch.
        preferences.edit().putString("account_name", account).apply();
        preferences.edit().putBoolean("hide_tab_layout", true).apply();
        preferences.edit().putInt("fragment_categories_list", typeFragment).apply();
        Intent intent = new Intent(activity, ActivityEditCategories.class);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

	/** 
	 * Set type of note (EXPENSE OR INCOME)
	*/
	private void setTypeAdd(TextView title, ImageView imageAmount, Button buttonCategories) {

		// Defaults to expense when the preference is missing; any value other than the two codes
		// leaves the views and sign untouched.
		typeFragment = preferences.getInt("edit_fragment", FRAGMENT_EXPENSE);

		if (typeFragment == FRAGMENT_EXPENSE) {
            buttonCategories.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_expense, 0, 0, 0);
			buttonCategories.setText(R.string.dialog_categories_expense);
            imageAmount.setImageResource(R.drawable.edit_expense);
			title.setText(R.string.add_expense);
			sign = "-";
		} else if (typeFragment == FRAGMENT_INCOME){
            buttonCategories.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categories_income, 0, 0, 0);
			buttonCategories.setText(R.string.dialog_categories_income);
            imageAmount.setImageResource(R.drawable.edit_income);
			title.setText(R.string.add_income);
			sign = "+";
		}
	}

	/** 
	 * If the user allows the permission, call the camera or gallery to get a new photo.
	 * In case it is denied, show a notice explaining why this permission is necessary.
	*/
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case CapturePhotos.REQUEST_PERMISSION_CAMERA:
				// The request counts as denied only when results exist and the first one is
				// denied. An empty result array, which the platform uses for an interrupted
				// request, falls through to launching the camera.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialog.dialogPermission(1001);
				} else {
                    capture.dispatchIntentCamera();
				}
				break;

			case CapturePhotos.REQUEST_PERMISSION_GALLERY:
				// Same rule as the camera case, but a grant opens the gallery picker.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialog.dialogPermission(1002);
				} else {
                    capture.dispatchIntentGallery();
				}

				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/** 
	 * Get the photo result from the camera or gallery application,
	 * and pass this one to its respective method.
	*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results other than RESULT_OK, such as a cancelled capture, are ignored, and so are
		// request codes other than the two photo requests.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CapturePhotos.REQUEST_CAMERA:
					capture.attendImageFromCamera();
					break;

				case CapturePhotos.REQUEST_GALLERY:
					capture.attendImageFromGallery(intent);
					break;
			}
		}
	}
}
