/*
 * Sends one mail through the Gmail API from a dialog-styled screen, after a chain of checks.
 * onCreate reads the mail fields from preferences and checks the network and Play Services. It
 * then goes verifyPermission → verifyUserAccount, and either starts SendGmail or opens the account
 * picker, whose answer returns through onActivityResult. The shared error field links these steps:
 * SendGmail writes it from the background thread, handleResult reads it on the UI thread, and a
 * picked account starts a send only while it is still NOT_ERROR. Every outcome ends in
 * finishWithMessage, which turns the progress view into a message and a close button.
 */
package mic.app.gastosdiarios_clasico.google;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Dialog-styled activity that sends one mail through the Gmail API from the chosen account, to the
 * address in "mail_send_to" or else to that account itself, reading subject, body and attachment
 * path from shared preferences. The outcome is shown in the dialog and the activity stays open
 * until the user closes it.
 */
public class GmailApi extends Activity {

    /**
     * Tag for every Log call; the request codes below tell the account picker, permission and
     * consent results apart when they come back.
     */
    private static final String TAG = "SEND_MAIL";
    private static final int REQUEST_ACCOUNT_PICKER = 1001;
    private static final int REQUEST_ACCOUNT_PERMISSION = 1002;
    private static final int REQUEST_AUTHORIZATION = 1003;
    private static final int NOT_ERROR = 0;

    /**
     * Error codes are shown to the user as "code:" followed by the number, so each failure path
     * stays recognisable on screen.
     */
    private static final int ERROR_OFF_LINE = 101;
    private static final int ERROR_ACCOUNT_NULL = 102;
    private static final int ERROR_NOT_PLAY_SERVICES = 103;
    private static final int ERROR_CREATING_EMAIL = 104;
    private static final int ERROR_SENDING_EMAIL = 105;
    private static final int ERROR_EMPTY_FILE = 106;
    private static final int ERROR_PICKER_ACCOUNT = 107;

    private static final String[] SCOPES = {GmailScopes.GMAIL_SEND};

    private Function func;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private GoogleAccountCredential credential;
    /**
     * Written by SendGmail on its worker thread and read afterwards on the UI thread; once set to
     * a failure it stays set until the consent result clears it.
     */
    private int error = NOT_ERROR;

    private String userAccount;
    private String sendTo;
    private String subject;
    private String body;
    private String attachment;

    private Button buttonClose;
    private ProgressBar progressAction;
    private TextView textMessage, textChangeAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection);

        dialog = new CustomDialog(this, this);
        func = new Function(this);
        preferences = func.getSharedPreferences();
        // Null when no account was stored yet, which sends the flow to the account picker instead
        // of straight to sending.
        userAccount = preferences.getString("mail_user_account", null);
        credential = createGoogleCredential();

        // The app name is only the default when the key is absent; after a failed send
        // resetProperties stores "", so the next subject is empty rather than the app name.
        subject = preferences.getString("mail_subject", func.getstr(R.string.app_name));
        body = preferences.getString("mail_body", "");
        // An empty path with an empty body is treated as an error by createEmail.
        attachment = preferences.getString("mail_attachment", "");
        // Read once: callers that name no recipient mail the chosen account.
        sendTo = preferences.getString("mail_send_to", "");
        preferences.edit().remove("mail_send_to").apply();

        progressAction = (ProgressBar) findViewById(R.id.progressAction);
        textMessage = (TextView) findViewById(R.id.textMessage);
        textChangeAccount = (TextView) findViewById(R.id.textChangeAccount);
        buttonClose = (Button) findViewById(R.id.buttonClose);

        textMessage.setText(R.string.message_gmail_01);
        textChangeAccount.setVisibility(View.GONE);
        buttonClose.setVisibility(View.GONE);

        // set others properties
        textChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAccountPicker();
            }
        });
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Order matters: connectivity first, then Play Services, and only then the permission and
        // account steps. finishWithMessage does not close the activity; it only shows the outcome.
        if (!isDeviceOnline()) {
            finishWithMessage(func.getstr(R.string.message_gmail_03), ERROR_OFF_LINE);
        }
        else if (!isGooglePlayServicesAvailable()) {
            finishWithMessage(func.getstr(R.string.message_gmail_05), ERROR_NOT_PLAY_SERVICES);
        }
        else {
            verifyPermission();
        }

    }

    private void verifyPermission() {
        Log.i(TAG, "verifyPermission()");

        // Runtime permissions exist from API 23; when one is requested, the flow resumes in
        // onRequestPermissionsResult rather than here.
        if(Build.VERSION.SDK_INT >= 23) {
            Log.i(TAG, "Android is superior to 6.0");

            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.GET_ACCOUNTS}, REQUEST_ACCOUNT_PERMISSION);
            }
            else {
                Log.i(TAG, "- permission to get accounts is granted.");
                verifyUserAccount();
            }

        }
        else {
            Log.i(TAG, "- android is lower to 6.0, no permission is required.");
            verifyUserAccount();
        }

    }

    private void verifyUserAccount() {
        Log.i(TAG, "verifyUserAccount()");

        // A stored account skips the picker; the credential must carry the account name before
        // SendGmail builds the Gmail client from it.
        if(userAccount != null) {
            Log.i(TAG, "- userAccount: " + userAccount);
            credential.setSelectedAccountName(userAccount);
            new SendGmail().execute();
        }
        else {
            requestAccountPicker();
        }

    }

    private GoogleAccountCredential createGoogleCredential() {
        // The credential asks only for the send scope, and the exponential back-off governs
        // retries of token requests.
        return GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
    }

    private void requestAccountPicker() {
        Log.i(TAG, "requestAccountPicker()");
        try {
            // The chosen account comes back in onActivityResult under REQUEST_ACCOUNT_PICKER; if
            // no activity can handle the intent, the failure is shown with code 107.
            startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        }
        catch (ActivityNotFoundException e) {
            Log.i(TAG, "error: " + e.getMessage());
            finishWithMessage("requestAccountPicker() -> " + e.getMessage(), ERROR_PICKER_ACCOUNT);
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        Log.i(TAG, "isGooglePlayServicesAvailable()");

        // A resolvable status also shows Google's fix-it dialog, but the method still returns
        // false, so onCreate reports code 103 either way.
        try {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int status = api.isGooglePlayServicesAvailable(this);
            if (status != ConnectionResult.SUCCESS) {
                if (api.isUserResolvableError(status)) {
                    api.getErrorDialog(this, status, 9000).show();
                }
                return false;
            }
        }
        catch (StackOverflowError e) {
            // A StackOverflowError here is only logged, and the method falls through to true, so
            // the flow continues as if Play Services were present.
            Log.i(TAG, "Error: " + e.getMessage());
        }

        return true;
    }

    private boolean isDeviceOnline() {

        try {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null with no active network, which counts as offline.
            return (networkInfo != null && networkInfo.isConnected());
        }
        catch (StackOverflowError e) {
            // As with the Play Services check, this error counts as online.
            Log.i(TAG, "Error: " + e.getMessage());
            return true;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == RESULT_OK) {
                    if(data != null) {
                        // receiving a result from the AccountPicker
                        userAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        preferences.edit().putString("mail_user_account", userAccount).apply();
                        credential.setSelectedAccountName(userAccount);

                        Log.i(TAG, "- user has selected account: " + userAccount);

                        // After any earlier failure, a pick only stores the account and does not
                        // start a send.
                        if(error == NOT_ERROR) {
                            new SendGmail().execute();
                        }
                    }
                }
                else {
                    // user has not selected a user account
                    Log.i(TAG, "- user has not selected any account.");
                    // finishWithMessage makes this link visible, so the user can reopen the picker
                    // from the failure screen.
                    textChangeAccount.setText(R.string.spinner_account);
                    finishWithMessage(func.getstr(R.string.message_gmail_09), ERROR_ACCOUNT_NULL);
                }
                break;

            // A refusal reopens the account picker, whose pick sends the mail again. When the user
            // grants access, the mail is sent again at once.
            case REQUEST_AUTHORIZATION:
                error = NOT_ERROR;
                if (resultCode != RESULT_OK) {
                    // user has not authorize access to the gmail api
                    requestAccountPicker();
                }
                else {
                    new SendGmail().execute();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if(requestCode == REQUEST_ACCOUNT_PERMISSION) {

            // An empty grantResults, as when the request is interrupted, falls into the else
            // branch and opens the picker like a grant.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                finishWithMessage(func.getstr(R.string.message_gmail_09), ERROR_ACCOUNT_NULL);
                dialog.dialogPermission(1004);
            }
            else {
                func.toast(R.string.message_gmail_08);
                requestAccountPicker();
            }

        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * The parameter shadows the field, so the field is written first. Example: message "X" with
     * code 101 shows "X\n\ncode:101" and a close button, while NOT_ERROR shows "X" and an OK
     * button.
     */
    private void finishWithMessage(String message, int error) {
        this.error = error;
        String errorMessage = (this.error != NOT_ERROR) ? message + "\n\ncode:" + error : message;
        String textForButton = (this.error == NOT_ERROR) ? getString(R.string.button_ok) : getString(R.string.button_close);

        textMessage.setText(errorMessage);
        // The change-account link is shown for every outcome, success included.
        textChangeAccount.setVisibility(View.VISIBLE);
        buttonClose.setText(textForButton);
        buttonClose.setVisibility(View.VISIBLE);
        progressAction.setVisibility(View.GONE);
    }

    /**
     * A non-static inner task: it reads the activity's credential, account and mail fields and
     * writes the shared error field directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendGmail extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the failure text that createEmail or sendMessage set; handleResult shows it, and
         * on success replaces it with the confirmation text.
         */
        private String message;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs off the main thread because both the token fetch and the HTTP send block.
            return sendGmail(voids);
        }

        @Override
        protected void onPostExecute(Boolean value) {
            handleResult(value);
        }

        protected Boolean sendGmail(Void... voids) {

            Log.i(TAG, "SendGmail().execute(): " + userAccount);

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory factory = JacksonFactory.getDefaultInstance();
            // A fresh client is built on each attempt, so it always uses the account name
            // currently set on the credential.
            Gmail service = new Gmail.Builder(transport, factory, credential)
                    .setApplicationName(func.getstr(R.string.app_name))
                    .build();

            // creating the message
            MimeMessage email = createEmail(subject, body, attachment);
            // sending the email
            sendMessage(service, email);

            // sendMessage only sets error on failure, so a code set by createEmail survives even
            // when the send itself goes through, and the result is false.
            return error == NOT_ERROR;
        }

        /**
         * Called on the UI thread with the value from sendGmail.
         */
        protected void handleResult(Boolean result) {

            // avoid continuation if the activity is closing or has get a cancellation
            if (!isFinishing() && !isCancelled()) {

                if (result) {
                    message = func.getstr(R.string.message_gmail_02) + "\n" + userAccount;
                    finishWithMessage(message, NOT_ERROR);
                }
                else {
                    // For this code the stored account is replaced with null, so the next launch
                    // opens the picker again.
                    if(error == ERROR_ACCOUNT_NULL) {
                        preferences.edit().putString("mail_user_account", null).apply();
                        textChangeAccount.setText(R.string.spinner_account);
                        finishWithMessage(func.getstr(R.string.message_gmail_09), ERROR_ACCOUNT_NULL);
                    }
                    else {
                        finishWithMessage(message, error);
                    }
                    // Only failures clear the stored subject, body and attachment; after a success
                    // they remain for the next launch.
                    resetProperties();
                }

            }

        }

        @Override
        protected void onCancelled() {
            // A cancelled task also clears the stored fields and then closes the screen.
            resetProperties();
            finish();
        }

        /******************* CREATING THE MESSAGE GMAIL *******************/
        private MimeMessage createEmail(String subject, String body, String fileName) {

            // The session has no properties and serves only to build the MIME message; the Gmail
            // API does the delivery, not SMTP.
            Properties properties = new Properties();
            Session session = Session.getDefaultInstance(properties, null);
            MimeMessage email = new MimeMessage(session);

            try {
                String from = userAccount;
                // Example: with mail_send_to empty, the account both sends and receives, so the
                // mail goes to the user's own inbox.
                String to = sendTo.isEmpty() ? userAccount : sendTo;

                email.setFrom(new InternetAddress(from));
                email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
                email.setSubject(subject);
                // This plain-text body holds when there is no attachment; otherwise the multipart
                // content set below replaces it.
                email.setText(body);

                // The text part goes first and the file part second; the part's file name is the
                // last path segment, so "/a/b/report.csv" is attached as "report.csv".
                if (!fileName.isEmpty()) {
                    MimeBodyPart textPart = new MimeBodyPart();
                    textPart.setContent(body, "text/plain");

                    // create a multipart
                    Multipart multipart = new MimeMultipart();
                    // add the text to the multipart
                    multipart.addBodyPart(textPart);

                    // set the attachment
                    File file = new File(fileName);
                    MimeBodyPart attachment = new MimeBodyPart();
                    // The data source opens the file only when the message is written out in
                    // sendMessage, so an unreadable path fails there, not here.
                    FileDataSource source = new FileDataSource(file);

                    attachment.setDataHandler(new DataHandler(source));
                    attachment.setFileName(file.getName());
                    // add the attachment to the multipart
                    multipart.addBodyPart(attachment);
                    // set the multipart to the email
                    email.setContent(multipart);
                }
                else if (body.isEmpty()) {
                    // Neither text nor attachment: the empty email is still returned and sent.
                    // The failure is reported only through error, after the send.
                    error = ERROR_EMPTY_FILE;
                    message = "createEmail() -> " + func.getstr(R.string.message_drive_06);
                }

            }
            catch (MessagingException e) {
                error = ERROR_CREATING_EMAIL;
                message = "createEmail() -> MessagingException: " + e;
            }

            return email;
        }

        /******************* SENDING THE MESSAGE GMAIL *******************/
        private void sendMessage(Gmail service, MimeMessage email) {

            try {
                // create the message
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // Serialises the full RFC 822 message; the Gmail raw field takes these bytes
                // encoded as URL-safe Base64.
                email.writeTo(buffer);
                String rawMessageBytes = Base64.encodeBase64URLSafeString(buffer.toByteArray());

                Message message = new Message();
                message.setRaw(rawMessageBytes);

                // send the message
                message = service.users().messages().send("me", message).execute();
                System.out.println("Message id: " + message.getId());
                System.out.println(message.toPrettyString());
            }
            catch (UserRecoverableAuthIOException e) {
                // Opens the consent screen. This attempt is reported as not sent. The user's
                // answer arrives as REQUEST_AUTHORIZATION.
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                // The catch clauses assign the task's String field; the local Message named
                // message from the try block is out of scope here.
                error = ERROR_SENDING_EMAIL;
                message = "Recoverable Authorization Error: " + e.getMessage();
            }
            catch (MessagingException e) {
                error = ERROR_SENDING_EMAIL;
                message = "sendMessage() -> MessagingException: " + e;
            }
            catch (IOException e) {
                error = ERROR_SENDING_EMAIL;
                message = "sendMessage() -> IOException: " + e;
            }
            catch (IllegalArgumentException e) {
                error = ERROR_SENDING_EMAIL;
                message = "sendMessage() -> IllegalArgumentException: " + e;
            }

        }

        /******************* RESET PROPERTIES TO SEND AN EMAIL VIA GMAIL API *******************/
        private void resetProperties() {
            // Stores empty strings instead of removing the keys, so the defaults in onCreate no
            // longer apply on the next launch.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("mail_subject", "");
            editor.putString("mail_body", "");
            editor.putString("mail_attachment", "");
            editor.apply();
        }
    }
}
