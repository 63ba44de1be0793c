/*
 * Drives the per-row actions of a movements list: a menu dialog lets the user edit, copy or delete
 * the record under the adapter's cursor, or view its photos. The constructor captures the
 * adapter's cursor and the row id, and each action reads the record's columns from that cursor.
 * Edits and copies are written through the database in the edit dialog's save handler, while
 * deletes first animate the row view. After a save or a delete, updateAdapter reruns the list
 * query stored in shared preferences and swaps the new cursor into the adapter. It also refreshes
 * the optional total text set by setTextTotal.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityShowPhotos;
import mic.app.gastosdiarios_clasico.adapters.AdapterImageText;
import mic.app.gastosdiarios_clasico.adapters.AdapterList;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.adapters.AdapterListCategories;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelImageText;

public class EditRecords{
	
    /**
     * Positions in the actions list built by showMenuActions, matched against the clicked
     * position. Copy and show images are appended to the list from func.getListActions(false), so
     * they land at 2 and 3 only while that list holds exactly edit and delete at 0 and 1.
     */
    private static final int RECORD_EDIT = 0;
    private static final int RECORD_DELETE = 1;
    private static final int RECORD_DUPLICATE = 2;
	private static final int RECORD_SHOW_IMAGES = 3;
    private static final String TAG = "TRANSFER_VALIDATION";

    private FileManager fileManager;
    private Database database;
	private CustomDialog dialog;
	private Currency currency;
	/**
	 * Date of the record being edited; on save it is replaced by the value of the "real_date"
	 * preference.
	 */
	private String realDate;
	/**
	 * Sign of the record, "+" for income and anything else treated as expense; it picks the amount
	 * icon and label and filters the category list.
	 */
	private String signEdit;
	/**
	 * Account currently chosen in the edit dialog; it starts as the record's account and is
	 * changed only through setAccount.
	 */
	private String account;
	/**
	 * Key shared by both movements of a transfer, used to update them together or to find them for
	 * a copy.
	 */
	private String dateIdx;
    private Function func;
    private AdapterList adapterList;
    private Activity activity;
    private Context context;
    private Button spinnerAccount;
    private Button spinnerCategory;
    private TextView spinnerDate;
	private TextView spinnerTime;
	private TextView textTotal;
	private View parentView;
	
	/**
	 * Photo names of the record being edited; the viewer's delete button removes entries here, in
	 * memory only.
	 */
	private List<String> photos = new ArrayList<>();
	/**
	 * Names removed in the viewer, whose files deletePhotos removes from disk after a successful
	 * save.
	 */
	private List<String> photosDeleted = new ArrayList<>();
    /**
     * "+" or "-" to total one sign, or "*" to total income minus expenses; read by getTotal.
     */
    private String signFilter;
    private Cursor cursor;
	/**
	 * Row id of the tapped record; a copy sets it to 0 so writeMovement stores a new row.
	 */
	private int id;
    private SharedPreferences preferences;
    private ImageView imagePhoto01;
    private ImageView imagePhoto02;
    private ImageView imagePhoto03;

	/**
	 * position is the row id, narrowed to int, and view is the row view that deleteAnimation
	 * animates.
	 */
	public EditRecords(Activity activity, Context context, View view, AdapterList adapterList, long position) {
	    this.activity = activity;
		this.cursor = adapterList.getCursor();
		this.adapterList = adapterList;
		this.context = context;
		currency = new Currency(context);
		parentView = view;
		id = (int) position;
		database = new Database(context);
		dialog = new CustomDialog(context,activity);
		fileManager = new FileManager(context);
		func = new Function(context);
        preferences = func.getSharedPreferences();
	}

    /** ************************************************************
     * Dialog acciones (editar, borrar, copiar, ver imagenes)
     * ************************************************************ */
	public void showMenuActions(){
		final Dialog dialogActions = dialog.buildDialog(R.layout.dialog_listview,true);
        List<ModelImageText> listActions = func.getListActions(false);
        listActions.add(new ModelImageText(R.drawable.white_copy,R.string.copy));
        listActions.add(new ModelImageText(R.drawable.option_gallery,R.string.show_images));

		ListView list =  dialog.setListViewDialog(R.id.listView);
		AdapterImageText adapter = new AdapterImageText(context,func.isTablet(),listActions,true);
        list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position is compared with the RECORD_ constants, and the menu is
			// dismissed whichever action ran.
			switch(position){
                case  RECORD_EDIT:
                    editRecord(false);
                    break;
                case RECORD_DELETE:
                    deleteRecord();
                    break;
                case  RECORD_DUPLICATE:
                    editRecord(true);
                    break;
                case  RECORD_SHOW_IMAGES:
                    showPhotos();
                    break;
            }
            dialogActions.dismiss();
        }
	});
	}

    /** ************************************************************
     * Mostrar imagenes asociada al registro
     * ************************************************************ */
	private void showPhotos(){
	    // The "picture" column holds the whole photo list as one string, passed unchanged to the
	    // viewer activity under the "photos" key; an empty value shows an information message
	    // instead.
	    String images = database.getString(cursor,"picture");
	    if(!images.isEmpty()){
            Bundle bundle = new Bundle();
            bundle.putString("photos",images);
            Intent newActivity = new Intent(context,ActivityShowPhotos.class);
            newActivity.putExtras(bundle);
            activity.startActivity(newActivity);
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }else{
            dialog.createDialog(R.string.message_information_17,"",R.layout.dialog_information);
        }
    }

    /** ************************************************************
     * SET TOTAL FOR FILTER
     * ************************************************************ */
	public void setTextTotal(TextView textTotal, String signFilter){
		this.textTotal = textTotal;
		this.signFilter = signFilter;
	}
	
	
/** ************************************************************
 * DIALOG EDITAR/COPIAR
 * ************************************************************ */	
	private void editRecord(boolean duplicate){
		
		// Every field of the dialog is read from the cursor, so a closed cursor shows a warning
		// instead of the dialog.
		if(cursor.isClosed()){
			dialog.createDialog(R.string.message_attention_47,"",R.layout.dialog_attention);
			return;
		}

		final Dialog dialogEdit = dialog.buildDialog(R.layout.dialog_edit_movement,true);
		TextView titleDialog =  dialog.setTitleDialog(R.id.titleDialog);
		TextView text_01 = dialog.setTextDialog(R.id.text01);
		dialog.setTextDialog(R.id.text02);
		dialog.setTextDialog(R.id.text03);
		dialog.setTextDialog(R.id.text04);
		
		ImageView imageAmount = (ImageView) dialogEdit.findViewById(R.id.imageAmount);
        ImageView imageCalculator = (ImageView) dialogEdit.findViewById(R.id.imageCalculator);
		
		final EditText editAmount = (EditText) dialogEdit.findViewById(R.id.editAmount);		
		final EditText editDetail = (EditText) dialogEdit.findViewById(R.id.editDetail);
        spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
        spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
        spinnerDate = dialog.setSpinnerDialog(R.id.spinnerDate);
		spinnerTime = dialog.setSpinnerDialog(R.id.spinnerTime);
        imagePhoto01 = (ImageView) dialogEdit.findViewById(R.id.imagePhoto01);
        imagePhoto02 = (ImageView) dialogEdit.findViewById(R.id.imagePhoto02);
        imagePhoto03 = (ImageView) dialogEdit.findViewById(R.id.imagePhoto03);
        dialog.setImageButtonDialog(R.id.buttonCamera).setVisibility(View.GONE);
        dialog.setImageButtonDialog(R.id.buttonGallery).setVisibility(View.GONE);

        Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
        Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

        // CARGAMOS LOS DATOS DEL REGISTRO EN LAS VARIABLES
		signEdit = getString("sign");
		realDate = getString("date");
        account = getString("account");
        String category = getString("category");
        double amount = getDouble("amount");
		String detail = getString("detail");
		String time = getString("time");
		String isoCode = getString("iso_code");
		dateIdx = getString("date_idx");
		// photos is rebuilt from the stored string each time, so removals made in an earlier,
		// unsaved dialog do not carry over.
		photos = func.stringToList(getString("picture"));
        boolean isTransfer = getBoolean("transfer");
        boolean _confirmed = getBoolean("confirmed");
        // An edit keeps the code of a movement written by a frequent record; a copy is a new one.
        final String code = duplicate ? "" : getString("code");
		
	    int accountImage = database.getAccountIcon(account);
	    // The category icon depends on sign, account and transfer flag as well as the name, so the
	    // same name can show different icons.
	    int categoryImage = database.getCategoryIcon(category,signEdit,account,isTransfer);

        // Establecemos input para el importe en funcion de si es un ingreso(+) o gasto(-)
	    if(signEdit.equals("+")){
            imageAmount.setImageResource(R.drawable.edit_income);
            text_01.setText(R.string.add_income);
	    }else{
            imageAmount.setImageResource(R.drawable.edit_expense);
            text_01.setText(R.string.add_expense);
	    }

	    // Establecemos los datos en los inputs
        editAmount.setText(currency.roundDouble(amount));
        // setAccount resets the category to the placeholder, so setCategory must run after it or
        // the record's category would be lost.
        setAccount(account,accountImage);
        setCategory(category,categoryImage,R.color.black);
		editDetail.setText(detail);
		spinnerDate.setText(func.getDateToDisplay(realDate));
		spinnerTime.setText(func.getTimeToDisplay(time));
        // The save handler reads the date back from the "real_date" preference, not from
        // spinnerDate.
        dialog.updateRealDate(realDate);

        // Loads the thumbnails just before the first draw of the photo slots. The listener removes
        // itself so it runs once, and returning false cancels that one drawing pass.
        imagePhoto01.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewTreeObserver observer = imagePhoto01.getViewTreeObserver();
                        if (observer.isAlive())
                            observer.removeOnPreDrawListener(this);
                        loadPhotos();
                        return false;
                    }
                });

        // Copia del registro: con id 0 se guarda como un registro nuevo
        if(duplicate){
            id = 0;
            titleDialog.setText(R.string.copy);
        }

        // MODELO PARA UNA TRANSFERENCIA ENTRE CUENTAS
		if(isTransfer){
			// A transfer keeps its account and category locked; only amount, detail, date and time
			// can change.
			editAmount.setEnabled(true);
		    spinnerCategory.setEnabled(false);
		    spinnerAccount.setEnabled(false);
			editDetail.setEnabled(true);
			spinnerDate.setEnabled(true);
			spinnerTime.setEnabled(true);
			buttonSave.setEnabled(true);
		}

        // LLAMADA A CALCULADORA
        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calculator calculator = new Calculator(editAmount,context,activity);
            }
        });

		// SAVE EDIT MOVEMENT
        buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This placeholder text is what resetSpinnerCategory shows; saving is refused
				// while the category spinner still displays it.
				String categoryDefault = func.getstr(R.string.spinner_category);
				String amountStr = editAmount.getText().toString();
				String time = func.getTimeApp(spinnerTime.getText().toString());
                String categorySpinner = spinnerCategory.getText().toString();
				String _detail = editDetail.getText().toString();
				realDate = preferences.getString("real_date",func.getDate());
				boolean validate = true;
				String msgError = "";

				//COMPROBACIONES
				if(amountStr.equals("") || func.strToDouble(amountStr) == 0){
					msgError = "";
					dialog.createDialog(R.string.message_attention_01,msgError,R.layout.dialog_attention);
					validate = false;
				}else if(categorySpinner.equals(categoryDefault)){
					msgError = "";
					dialog.createDialog(R.string.message_attention_03,msgError,R.layout.dialog_attention);
					validate = false;
				}else if(!func.isValidDouble(amountStr)){
						msgError = func.getstr(R.string.message_attention_46);
						dialog.createDialog(R.string.message_attention_01,msgError,R.layout.dialog_attention);
						validate = false;
				}

				// Computed even when validation failed, but used only inside the validate branch.
				String amount = func.getFormattedValue(amountStr);

				//CONTINUAMOS?
				if(validate){
					// En una transferencia solo actualizamos los datos necesarios
					if (isTransfer && !duplicate) {
						// Updates the transfer's movements matched by date_idx and iso_code,
						// leaving their accounts, signs and category as they were.
						database.updateTransfer(amount, _detail, realDate, time, dateIdx, isoCode);
						Log.i(TAG,"update transfer: " + func.getDateIdx(realDate,time));
					} else if (isTransfer) {
						// A copied transfer gets both of its movements, found as updateTransfer finds them.
						Cursor legs = database.getSQLiteDatabase().rawQuery("SELECT account, sign FROM table_movements"
								+ " WHERE date_idx=? AND transfer='1' AND iso_code=?", new String[]{dateIdx, isoCode});
						while (legs.moveToNext()) {
							database.writeMovement(0, legs.getString(0), categorySpinner, amount, legs.getString(1), _detail, realDate, time, "", code, _confirmed, true);
						}
						legs.close();
					} else {
						// For an edit, id is the record's row; for a copy it is 0. The photo list
						// is joined back into a string, so removals made in the viewer are saved
						// here.
						database.writeMovement(id, account, categorySpinner, amount, signEdit, _detail, realDate, time, func.listToString(photos), code,_confirmed,isTransfer);
					}

					func.toast(R.string.message_toast_01);
					// Photo files removed in the viewer are only deleted from disk here, after a
					// successful save of an edit; a copy shares its files with the original.
					// Closing the dialog without saving leaves the files on disk.
					if (!duplicate) {
						deletePhotos();
					}
					// Requeried even when a copy was saved, so a new row appears in the list at
					// once.
					updateAdapter();
					dialogEdit.dismiss();
				}
			}
		});
		
		// CERRAR EL SUBDIALOG
        buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogEdit.dismiss();
			}
		});
		
		// LISTA DE CUENTAS
        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListAccounts();
            }
        });
		
		// LISTA DE CATEGORIAS
        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListCategories();
            }
        });
		
		// CALENDARIO
        spinnerDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.Calendar(spinnerDate);
            }
        });
		
		// HORA
        spinnerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dialogTime(spinnerTime);
            }
        });

        imagePhoto01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogViewPhoto(0);
            }
        });
        imagePhoto02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogViewPhoto(1);
            }
        });
        imagePhoto03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogViewPhoto(2);
            }
        });
	}

    /** ************************************************************
     * Lista de categorias
     * ************************************************************ */
    private void showListCategories(){
        // The category list is filtered by the current spinner text, the record's sign and the
        // account currently chosen, which may differ from the record's.
        String category = spinnerCategory.getText().toString();
        final List<ModelCategories> categoryList = database.getListRowCategories(category,signEdit,account,false);

        // When no category matches, nothing opens and the spinner keeps its value.
        if(!categoryList.isEmpty()){
            final Dialog dialogCategory = dialog.buildDialog(R.layout.dialog_listview,true);
            ListView list =  dialog.setListViewDialog(R.id.listView);
            AdapterListCategories adapter = new AdapterListCategories(context,func.isTablet(),categoryList);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelCategories modelCategory = categoryList.get(position);
                    String category = modelCategory.getCategory();
                    int icon = modelCategory.getResource();
                    setCategory(category,icon,R.color.black);
                    dialogCategory.dismiss();
                }
            });
        }
    }

    /** ************************************************************
     * Lista de cuentas
     * ************************************************************ */
	private void showListAccounts(){
        // Changing the account is allowed only in the paid version; otherwise a license dialog is
        // shown.
        if(func.isPRO()){
            final List<ModelAccounts> accountList = database.getListRowAccounts(account);
            final Dialog dialogAccount = dialog.buildDialog(R.layout.dialog_listview,true);
            ListView list =  dialog.setListViewDialog(R.id.listView);
            AdapterListAccounts adapter = new AdapterListAccounts(context,func.isTablet(),accountList);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModelAccounts modelAccount = accountList.get(position);
                    String account = modelAccount.getAccount();
                    int icon = modelAccount.getResource();
                    setAccount(account,icon);
                    dialogAccount.dismiss();
                }
            });
        }else{
            dialog.dialogLicenseRequired();
        }
    }

    /**
     * Because the category list depends on the account, choosing an account resets the category to
     * the placeholder, and the save check then forces a new pick.
     */
    private void setAccount(String _account, int icon){
        account = _account;
        spinnerAccount.setText(account);
        spinnerAccount.setCompoundDrawablesWithIntrinsicBounds(icon, 0,R.drawable.down_simple, 0);
        resetSpinnerCategory();
    }

    private void setCategory(String category,int icon,int color){
        spinnerCategory.setText(category);
        spinnerCategory.setCompoundDrawablesWithIntrinsicBounds(icon, 0,R.drawable.down_simple, 0);
        spinnerCategory.setTextColor(context.getResources().getColor(color));
    }

    /**
     * The grey placeholder text is the same string the save handler compares against to block
     * saving.
     */
    private void resetSpinnerCategory(){
        setCategory(func.getstr(R.string.spinner_category),R.drawable.category_empty,R.color.grey_600);
    }

/** ************************************************************
 * DIALOG CONFIRMAR BORRADO
 * ************************************************************ */	
	private void deleteRecord(){
        // Only the yes button deletes; the confirm dialog is dismissed before delete runs.
        final Dialog dialog_delete = dialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = dialog.setTextDialog(R.id.textBody);
        Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

        // EDITAMOS EL CONTENIDO DEL DIALOG
		textBody.setText(R.string.message_question_01);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

		// OK
        buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_delete.dismiss();
				delete();
			}
		});
		
		// CANCEL
        buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_delete.dismiss();
			}
		});	
	}

    /** ************************************************************
     * Eliminar registro
     * ************************************************************ */
    private void delete(){
		// Both values are read from the current cursor row before any deletion.
		boolean transfer = database.getBoolean(cursor,"transfer");
		String dateIdx = database.getString(cursor,"date_idx");

		// MODELO PARA UNA TRANSFERENCIA ENTRE CUENTAS
		// Si borramos el registro origen, también vamos a eliminar el registro destino
		if(transfer){
			// For a transfer, every transfer movement with this date_idx is removed, so both legs
			// of the transfer go together.
			String where = "transfer='1' AND date_idx='" + dateIdx + "'";
			database.delete("table_movements",where);
		}else{
			// Any other record is removed by its row id alone.
			String where = "_id='"+ id +"'";
			database.delete("table_movements",where);
		}

		func.toast(R.string.message_toast_02);
		// The list is refreshed after the animation, not here.
		deleteAnimation();
	}

	/** ************************************************************
	 * ANIMACION DE BORRADO Y ACTUALIZACION DE LA LISTA
	 * ************************************************************ */	
		private void deleteAnimation(){
	       
	        // CARGAMOS LA ANIMACION
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
			parentView.startAnimation(animation);
	        
	        // ELIMINAR ITEM CON RETARDO
			new Handler().postDelayed(new Runnable() {
				public void run() {
					updateAdapter();
				}
			}, func.getAnimationDelay());
		}
		
		/**
		 * Rebuilds the list with the same where and order strings kept in the "cursor_where" and
		 * "cursor_order" preferences. The new cursor replaces the field, so later actions read
		 * from it.
		 */
		private void updateAdapter(){
			if(textTotal != null){
				textTotal.setText(getTotal());
			}
            String _where = preferences.getString("cursor_where","");
            String _order = preferences.getString("cursor_order","");
			cursor = database.getCursorWhere("table_movements","*", _where, _order);
			adapterList.swapCursor(cursor);
		}
		
		// CALCULAR Y DEVOLVER EL TOTAL + - DEL FILTRO ACTIVO
		private String getTotal(){
            String where = preferences.getString("sum_where","");
			double total;
			
			if(signFilter.equals("*")){
				total = getSum("+",where) - getSum("-",where);
			}else{
				total = getSum(signFilter,where);
			}
			
			return currency.format(total);
		}

		/**
		 * Both branches call getSumMultiCurrency with the given sign and filter; they differ only
		 * in the label string passed as the third argument.
		 */
		private double getSum(String sign, String where){
            String oldMethod = this.getClass().getSimpleName() + " (393)";
            String oldMethod2 = this.getClass().getSimpleName() + " (395)";
			if(sign.isEmpty())
                return database.getSumMultiCurrency("",where,oldMethod);
            else
                return database.getSumMultiCurrency(sign,where,oldMethod2);
		}

		/**
		 * These helpers read the named column from the cursor's current row.
		 */
		private boolean getBoolean(String column){
			return database.getBoolean(cursor, column);
		}
		private double getDouble(String column){
			return database.getDouble(cursor, column);
		}
		private String getString(String column){
			return database.getString(cursor, column);
		}


    /** ************************************************************
     * Visualizar imagen (zoom), borrar en memoria y actualizar
     * ************************************************************ */
    private void loadPhotos(){
        // All three slots are cleared first so a removed photo does not linger. For example, after
        // removing the second of three photos, slots one and two show the remaining pair and slot
        // three stays empty.
        imagePhoto01.setImageResource(0);
        imagePhoto02.setImageResource(0);
        imagePhoto03.setImageResource(0);

        if(!photos.isEmpty()){
            List<ImageView> listImages = Arrays.asList(imagePhoto01,imagePhoto02,imagePhoto03);
            for(int i =0;i < photos.size();i++){
                Log.i("TRANSFER_VALIDATION",photos.get(i));
                fileManager.setPicassoImage(photos.get(i),listImages.get(i),"images");
            }
        }
    }

    /**
     * Tapping a slot with no photo behind it, where index is not below photos.size(), opens
     * nothing.
     */
    private void dialogViewPhoto(int index){
        if(index < photos.size() ){
            final String photo = photos.get(index);
            final Dialog dialog = this.dialog.buildDialog(R.layout.dialog_view_photo, true);
            this.dialog.setTitleDialog(R.id.titleDialog).setText(photo);
            final PhotoView photoView = (PhotoView) dialog.findViewById(R.id.imagePhoto);
            Button buttonDelete = this.dialog.setButtonDialog(R.id.buttonDelete);
            Button buttonClose = this.dialog.setButtonDialog(R.id.buttonClose);

            // The dialog is shown before the pre-draw listener is added, and the image is loaded
            // on its first draw.
            dialog.show();

            photoView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver observer = photoView.getViewTreeObserver();
                            if (observer.isAlive())
                                observer.removeOnPreDrawListener(this);
                            fileManager.setPicassoImage(photo,photoView,"images");
                            return false;
                        }
                    });

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first entry with this name is removed and recorded; the file stays
                    // on disk until deletePhotos runs after a save. loadPhotos then redraws the
                    // slots.
                    int i = photos.indexOf(photo);
                    if(i >= 0){
                        photosDeleted.add(photo);
                        photos.remove(i);
                    }
                    loadPhotos();
                    dialog.dismiss();
                }
            });
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * Each name is resolved to a JPG in the "images" folder; files that no longer exist are
     * skipped, and the result of delete is not checked.
     */
    private void deletePhotos(){
        if(!photosDeleted.isEmpty()){
            for(String photo : photosDeleted){
                File file = fileManager.getFileJPG(photo,"images");
                if(file.exists()){
                    file.delete();
                }
            }
        }
    }
}
