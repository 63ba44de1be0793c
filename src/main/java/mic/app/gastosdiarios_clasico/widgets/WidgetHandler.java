/*
 * Computes this month's income and expense plus a remainder carried over from earlier periods, and
 * stores them in shared preferences. It then asks every balance widget provider to redraw. The
 * providers read these stored keys in onUpdate, so getValues must run before update for the
 * widgets to show current figures.
 */
package mic.app.gastosdiarios_clasico.widgets;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

public class WidgetHandler {

    private Context context;
    private Application application;
    private SharedPreferences preferences;
    private Database database;
    private Function func;
    /**
     * The six provider classes that update() notifies, one broadcast per class.
     */
    private List<Class> list = new ArrayList<>();

    /**
     * The activity is used only for its Application, which update() needs for the ComponentName
     * and the AppWidgetManager lookup.
     */
    public WidgetHandler(Context context, Activity activity) {
        this.application = activity.getApplication();
        this.context = context;
        this.database = new Database(context);
        this.func = new Function(context);
        this.preferences=func.getSharedPreferences();
        list.add(WidgetProviderSmallBlack.class);
        list.add(WidgetProviderMediumBlack.class);
        list.add(WidgetProviderBigBlack.class);
        list.add(WidgetProviderSmallWhite.class);
        list.add(WidgetProviderMediumWhite.class);
        list.add(WidgetProviderBigWhite.class);
    }

    public void update() {
        for(Class clazz : list) {
            Intent intent = new Intent(context, clazz);
            // AppWidgetProvider turns this action into an onUpdate call only when the ids extra
            // below is non-empty, so a provider with no placed widgets draws nothing.
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            ComponentName name = new ComponentName(application, clazz);
            int ids[] = AppWidgetManager.getInstance(application).getAppWidgetIds(name);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    public void getValues() {

        /* income */

        double income = getSum("+");
        /* expense */
        double expense = getSum("-");
        /* remaining */
        double remaining = getRemaining();

        // Stored as strings; the providers parse them back with strToDouble and fall back to "0"
        // when a key was never written.
        preferences.edit().putString("widget_income", String.valueOf(income)).apply();
        preferences.edit().putString("widget_remaining", String.valueOf(remaining)).apply();
        preferences.edit().putString("widget_expense", String.valueOf(expense)).apply();
    }

    private double getSum(String mode) {
        int month= func.getMonthNumber(func.getDate());
        int year= func.getYearNumber(func.getDate());
        // Limits the sum to the accounts clause from Database and to the month and year of the
        // current date; the transfer clause is appended next.
        String condition = database.getSqlAccounts() +
                " AND year='" + year + "' AND month='" + month + "'";
        condition = condition + " " +
                func.getSqlTransfer("transfers_summaries");
        return database.getSumMultiCurrency(mode, condition, getClass().getSimpleName() + " (88)");
    }

    /**
     * Example: with the current month 3, each earlier year adds its whole income and expense, the
     * current year adds only months 1 and 2, and later years add nothing. The net is then offset
     * by the initial balance.
     */
    private double getRemaining() {
        int  currentYear=func.getYearNumber(func.getDate()), currentMonth=func.getMonthNumber(func.getDate());
        ArrayList<Integer> years = getYears();
        double remaining = 0, income = 0, expense = 0;
        if(years.size()>0){
            for(int i=0; i<years.size(); i++){
                int year = years.get(i);

                if(year<currentYear){
                    income = income + getSum("+","year='" + year + "'");
                    expense = expense + getSum("-","year='" + year + "'");
                }else if (year==currentYear) {
                    for (int i2 = 1; i2 <= 12; i2++) {
                        if (i2 < currentMonth) {
                            income = income + getSum("+","year='" + year + "' AND month='" + i2 + "'");
                            expense = expense + getSum("-","year='" + year + "' AND month='" + i2 + "'");
                        }
                    }
                }
            }

        }
        remaining = (income - expense) + database.getInitialBalance();
        return remaining;
    }

    /**
     * Unlike the two-argument getSum, the caller's year/month filter stands in place of the
     * accounts clause; only the transfer clause is appended.
     */
    private double getSum(String mode, String sql) {
        sql = sql + " " + func.getSqlTransfer("transfers_summaries");
        return database.getSumMultiCurrency(mode, sql, getClass().getSimpleName() + " (121)");
    }

    /**
     * Converts the year strings, requested in descending order, to integers for the comparisons in
     * getRemaining.
     */
    private ArrayList<Integer> getYears (){
        ArrayList<String> temp = database.getYears("DESC");
        ArrayList<Integer> years = new ArrayList<>();
        for(String item:temp){
            years.add(func.strToInt(item));
        }
        return years;
    }

}
