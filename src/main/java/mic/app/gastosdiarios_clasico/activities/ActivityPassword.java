/*
 * Gates app start behind an optional password stored in shared preferences. When "protection" is
 * "si" it shows an entry screen; otherwise it goes straight on. A correct entry, or the padlock
 * reset, leads to startActivityMain. That method routes the first launch through the table-update
 * screen and later ones to the main activity, then finishes this one. The recover link asks for
 * confirmation, then writes the saved password and recipient under mail_* keys before opening
 * GmailApi.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.google.GmailApi;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityPassword extends Activity {

	/**
	 * Set to true before the first hand-off to ActivityUpdateTables, so that screen is shown only
	 * once and later starts go straight to ActivityMain.
	 */
	private static final String KEY_PREFERENCE = "update_tables_3";
	/**
	 * Each flag records that "1", "2" or "3" was entered at least once, in any order, and stays
	 * set for the life of this activity.
	 */
	private boolean one, two, three = false;
	private String password;
	private SharedPreferences preferences;
	private Function func;
	private CustomDialog cd;
	/**
	 * Counts padlock clicks starting at 1: once the padlock is enabled, clicks take it 1→2, then
	 * 2→3, and the third click (3 ≥ 3) clears protection.
	 */
	private int counter = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		func = new Function(this);
		cd = new CustomDialog(this, this);
		preferences = func.getSharedPreferences();
		
		String protection	= preferences.getString("protection", "no");
		password			= preferences.getString("password", "");
		
		//Comprobar indice sección preferences para protección de la app por clave
		if (protection.equals("si")){
			//Mostrar activity para introducir password
			setContentView(R.layout.activity_password);
			
			new SetAnalytics(this, this, this.getClass().getSimpleName());
			
			//Instancia clase para ajustar tema
			Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
				
			theme.setLayoutMain(R.id.layoutMain);
			theme.setScrollMain(R.id.scrollMain);
			theme.setToolbarTitle(R.id.textTitle);
			theme.setTextView(R.id.text1);
			
			//Layout Toolbar
			ImageView imageApp = (ImageView)this.findViewById(R.id.imageApp);
			imageApp.setBackgroundResource(theme.getToolBarBackground());
			
			final ImageView imagePadlock	= (ImageView)this.findViewById(R.id.imagePadlock);
			final EditText editPassword 	= (EditText)this.findViewById(R.id.editPassword);
			Button buttonOk					= theme.setButton(R.id.buttonOk);
			Button buttonClose				= theme.setButton(R.id.buttonClose);
			TextView textRecover			= theme.setTextView(R.id.textRecover);
			
			imagePadlock.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					if (counter >= 3){
						//Mostrar mensaje
						func.toast(R.string.message_toast_08);								
						//Desactivar comprobación de protección por password en las preferencias
						preferences.edit().putString("protection", "no").apply();
						preferences.edit().putString("password", "").apply();	
						//Iniciar activity principal
						startActivityMain();
					}
					else{
						counter++;
					}
				}
			});			
			// This comes after the listener because attaching a listener makes the view clickable;
			// the padlock stays inert until the Ok handler enables it.
			imagePadlock.setClickable(false);			
			
			buttonOk.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					String passwordInput;
					passwordInput = editPassword.getText().toString();
					
					if (password.equals(passwordInput)){
						//Password correcto, iniciar activity principal						
						startActivityMain();
					}
					else{
						//Password incorrecto, mostrar mensaje
						if (passwordInput.equals("1")){
							one	= true;
						}
						if (passwordInput.equals("2")){
							two	= true;
						}
						if (passwordInput.equals("3")){
							three	= true;
						}
						// The padlock becomes clickable only when all three digits have been tried
						// and no password is stored; a non-empty stored password keeps it
						// disabled.
						if (one && two && three && password.isEmpty()){
							imagePadlock.setClickable(true);
						}
						func.toast(R.string.message_toast_07);
					}
				}
			});
			
			buttonClose.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					//Finalizar aplicación
					finish();
				}
			});
			
			textRecover.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					dialogAskBeforeSendMail();
				}
			});
			
		}
		else{
			//Sin protección password - Iniciar activity principal
			startActivityMain();
		}
	}

	/**
	 * Reads the update flag to pick the next screen, writing the flag before starting
	 * ActivityUpdateTables.
	 */
	private void startActivityMain(){
		
		//Comprobar paso por pantalla de actualización de tablas
		boolean status = preferences.getBoolean(KEY_PREFERENCE, false);
		
		if (status == true){
			//Iniciar activity principal - No hace falta actualizar
			Intent intent = new Intent(this, ActivityMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
		}
		else{
			//Inicial activity para actualización en tablas
			preferences.edit().putBoolean(KEY_PREFERENCE, true).apply();
			
			Intent intent = new Intent(this, ActivityUpdateTables.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("start_activity_main", true);
			intent.putExtra("force_week_update", true);
			startActivity(intent);			
		}		
		// Runs on both branches, so this screen leaves the back stack and Back from the next
		// screen does not return to the prompt.
		finish();
	}	

	private void dialogAskBeforeSendMail(){
		final Dialog dialogConfirm = cd.buildDialog(R.layout.dialog_confirm, true);
		
		TextView textBody	= cd.setTextDialog(R.id.textBody);
		Button buttonOk		= cd.setButtonDialog(R.id.buttonOk);
		Button buttonCancel	= cd.setButtonDialog(R.id.buttonCancel);
		
		textBody.setText(R.string.message_question_07);
		
		buttonOk.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				sendMail();
				dialogConfirm.dismiss();
			}
		});
		
		buttonCancel.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				dialogConfirm.dismiss();
			}
		});
		
		dialogConfirm.show();
	}
	
	/**
	 * Passes the message through shared preferences, since GmailApi is started with a bare intent
	 * and must read the mail_* keys written here. apply() updates the in-memory values before
	 * startActivity runs.
	 */
	private void sendMail(){
		SharedPreferences.Editor editor = func.getSharedPreferences().edit();
		
		editor.putString("mail_send_to", preferences.getString("password_email", ""));
		editor.putString("mail_subject", func.getAppNameAndVersion());
		editor.putString("mail_body", func.getstr(R.string.dialog_password) + ": " + password);
		editor.putString("mail_attachment", "");
		editor.apply();
		
		Intent intent = new Intent(this,GmailApi.class);
		startActivity(intent);
	}
}
