/*
 * Resets the app database on a background thread behind a progress dialog that cannot be
 * cancelled, then dismisses the dialog and shows a confirmation toast.
 */
package mic.app.gastosdiarios_clasico.files;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Function;

@SuppressLint("StaticFieldLeak")
public class ResetDatabase extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "RESET_DATABASE";
    private Context context;
    private Function func;
    private ProgressDialog dlg;

    /**
     * The dialog is shown as soon as the task is constructed, before execute is called.
     */
    public ResetDatabase(Context context, Function func) {

        this.context = context;
        this.func = func;
        dlg = ProgressDialog.show(context, func.getstr(R.string.dialog_progress), func.getstr(R.string.message_progress_05));
        dlg.setCancelable(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return resetDatabase(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    /**
     * A RuntimeException from the reset is only logged; true is returned either way, so the
     * success toast follows even then.
     */
    protected Boolean resetDatabase(Void... params) {
        try {
            new Database(context).reset(true);
        } catch (RuntimeException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
        return true;
    }

    /**
     * Runs after the background work; the dialog is dismissed and the toast shown only when the
     * task was not cancelled.
     */
    protected void handleResult(Boolean result) {
        if (!isCancelled()) {
            dlg.dismiss();
            if (result) {
                func.toast(R.string.message_toast_04);
            }
        }
    }
}
