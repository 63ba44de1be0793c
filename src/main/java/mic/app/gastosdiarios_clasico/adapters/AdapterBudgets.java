/*
 * Builds budget rows from a cursor that carries account, category, period, budget and spent amount
 * columns. Each bind restyles the row through Theme, looks up the category icon and the account's
 * currency in the database, and hands total and budget to the theme's progress setup. The label
 * shows the spent percentage. The budget amount is followed by the period name, taken from a
 * resource list that the constructor trims once.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterBudgets extends CursorAdapter {

    private static final int LAYOUT_RESOURCE = R.layout.row_budget;

    private Currency currency;
    private Database database;
    private Function func;
    /**
     * Period names from the reports_03 array with its second entry removed. The period column is
     * used as an index into this shortened list.
     */
    private List<String> listPeriods;

    public AdapterBudgets(Context context, Cursor cursor, Database db, Function fn) {
        super(context, cursor);

        currency = new Currency(context);
        database = db;
        func = fn;

        listPeriods = func.getListFromResource(R.array.reports_03);
        // After the removal every later entry shifts down by one. A stored period of 1 therefore
        // shows what was the third entry in the array. A period outside the list's range makes
        // listPeriods.get throw IndexOutOfBoundsException.
        listPeriods.remove(1);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(LAYOUT_RESOURCE, null);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        Theme theme = new Theme(context, v);

        RelativeLayout layoutHeader = (RelativeLayout) v.findViewById(R.id.layoutHeader);
        LinearLayout layoutBody = (LinearLayout) v.findViewById(R.id.layoutBody);

        layoutHeader.setBackgroundResource(theme.getCellSundayResource());
        layoutBody.setBackgroundResource(theme.getCellNormalResource());

        TextView textAccount = (TextView) v.findViewById(R.id.textAccount);
        TextView textAmount = (TextView) v.findViewById(R.id.textAmount);

        ImageView imageCategory = (ImageView) v.findViewById(R.id.imageCategory);
        TextView textCategory = (TextView) v.findViewById(R.id.textCategory);
        TextView textBudget = (TextView) v.findViewById(R.id.textBudget);
        TextView textPeriod = (TextView) v.findViewById(R.id.textPeriod);

        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBudget);

        imageCategory.setBackgroundResource(theme.getCellSundayResource());

        int color = theme.getHeaderTextColor();

        textAccount.setTextColor(color);
        textAmount.setTextColor(color);
        textCategory.setTextColor(color);
        textBudget.setTextColor(color);
        textPeriod.setTextColor(color);

        String account = database.getString(cursor, "account");
        String category = database.getString(cursor, "category");
        int period = database.getInteger(cursor, "period");
        double budget = database.getDouble(cursor, "budget"); // presupuesto
        double total = database.getDouble(cursor, "amount"); // total gastado

        // The icon is looked up by category, sign "-" and this row's account. The localized
        // all-categories label overrides it with cat_all.
        int imageCat = database.getCategoryIcon(category, "-", account, false);
        if (category.equals(func.getstr(R.string.category_all)))
            imageCat = R.drawable.cat_all;

        // Share of the budget already spent. A total of 45 against a budget of 60 gives 75.0,
        // which the category label shows after func.roundDouble.
        double percentage = total / budget * 100.0;

        theme.setProgressBudget(textAmount, progressBar, total, budget);

        // Moneda / Divisa
        String isoCode = database.getISOCodeFromAccount(account);
        String symbol = database.getSymbolFromAccount(account);
        // The ISO code and symbol of the row's account are both set on this adapter's own Currency
        // before either amount is formatted, because the object still holds the previous row's
        // values.
        currency.setIsoCode(isoCode);
        currency.setSymbol(symbol);

        textAccount.setText(account);
        textAmount.setText(currency.format(total));
        String budgetInfo = category + " >> " + func.roundDouble(percentage) + " %";
        textCategory.setText(budgetInfo);
        String budgetValue = currency.format(budget);

        // The period name is appended to the budget amount with its first letter lowercased, and
        // the separate period view is hidden.
        String textPeriodLower = lowercase(listPeriods.get(period));
        budgetValue += " " + textPeriodLower;

        textBudget.setText(budgetValue);
        textPeriod.setVisibility(View.GONE);
        imageCategory.setImageResource(imageCat);
    }

    /**
     * Lowercases only the first character and leaves the rest as is, so "Monthly" becomes
     * "monthly". Null and empty strings come back unchanged.
     */
    private static String lowercase(String text) {
        if (text != null && text.length() > 0) {
            text = text.substring(0, 1).toLowerCase() + text.substring(1);
        }

        return text;
    }
}
