/*
 * Redraws every placed small black balance widget from the income and expense that
 * WidgetHandler.getValues stored in shared preferences. Unlike the big variants, it ignores
 * widget_remaining and shows only this month's figures and their difference, with the month name
 * as title. Each instance gets the widget_balance_small_black layout and a click that opens
 * ActivityPassword.
 */
package mic.app.gastosdiarios_clasico.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityPassword;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Function;

public class WidgetProviderSmallBlack extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds2) {
        // Every instance of this provider is redrawn, not only the ids passed in appWidgetIds2.
        int[] allWidgetIds2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderSmallBlack.class));

        Currency currency = new Currency(context);
        Function func = new Function(context);
        SharedPreferences preferences = func.getSharedPreferences();
        String  month_name = func.getMonthName(func.getDate());

        double income = func.strToDouble(preferences.getString("widget_income", "0"));
        double expense = func.strToDouble(preferences.getString("widget_expense", "0"));
        // Example: income 500 and expense 300 give a balance of 200; missing keys default to 0, so
        // the balance is then 0.
        double balance =  income - expense;

        for (int i : allWidgetIds2) {

            Intent intent = new Intent(context, ActivityPassword.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Setting the data to the intent's own URI folds the extras into it.
            // Intent.filterEquals compares data but not extras, so intents with different id
            // arrays get distinct PendingIntents.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_balance_small_black);
            remoteViews.setTextViewText(R.id.textTitle, month_name);
            remoteViews.setTextViewText(R.id.textIncome, currency.format(income));
            remoteViews.setTextViewText(R.id.textExpense, currency.format(expense));
            remoteViews.setTextViewText(R.id.textBalance, currency.format(balance));
            remoteViews.setOnClickPendingIntent(R.id.myWidget, pendingIntent);/*pending intent on click*/

            appWidgetManager.updateAppWidget(i, remoteViews);
        }
    }

}
