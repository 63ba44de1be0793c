/*
 * Shows one calendar day per row, with four cells: day number, income, expense and balance, taken
 * from ModelCalendar items. Cell text styling comes from Theme, and the row whose date equals
 * today's gets the highlight colour and focused background. Every cell goes through setText, which
 * also applies density-scaled padding. Income and expense cells stay blank unless the amount is
 * positive.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelCalendar;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterCalendar extends ArrayAdapter<ModelCalendar> {

    private static final int LAYOUT_RESOURCE = R.layout.row_balance;
    private Context context;
    private Currency currency;
    private Function func;

    public AdapterCalendar(Context context, Function fn, Currency cur,
                           List<ModelCalendar> objects) {
        super(context, LAYOUT_RESOURCE, objects);

        this.context = context;
        this.currency = cur;
        this.func = fn;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(LAYOUT_RESOURCE, null);
        }

        Theme theme = new Theme(context, rowView);
        TextView textDay = theme.setRowText(R.id.textDay);
        TextView textIncome = theme.setRowText(R.id.textIncome);
        TextView textExpense = theme.setRowText(R.id.textExpense);
        TextView textBalance = theme.setRowText(R.id.textBalance);

        ModelCalendar item = getItem(position);

        if (item != null) {
            // Only the row whose date equals func.getDate() gets the current-day text colour and
            // focused background on all four cells. No colour or background is set here for any
            // other row.
            if (func.getDate().equals(item.getDate())) {
                // fecha actual
                int colorCurrentDay = theme.getCellSundayTextColor();
                textDay.setTextColor(colorCurrentDay);
                textIncome.setTextColor(colorCurrentDay);
                textExpense.setTextColor(colorCurrentDay);
                textBalance.setTextColor(colorCurrentDay);

                int colorCurrentDayBG = theme.getCellFocusedResource();
                textDay.setBackgroundResource(colorCurrentDayBG);
                textIncome.setBackgroundResource(colorCurrentDayBG);
                textExpense.setBackgroundResource(colorCurrentDayBG);
                textBalance.setBackgroundResource(colorCurrentDayBG);
            }

            // Income and expense go through format, so days without them leave those cells blank.
            // The balance is always formatted, including zero and negative values.
            String day = String.valueOf(item.getDay());
            String income = format(item.getDayIncome());
            String expense = format(item.getDayExpense());
            String balance = currency.format(item.getDayBalance());

            setText(textDay, day);
            setText(textIncome, income);
            setText(textExpense, expense);
            setText(textBalance, balance);
        }

        return rowView;
    }

    /**
     * Returns the formatted amount only when it is above zero. Zero and negative amounts give an
     * empty string.
     */
    private String format(double amoumt) {
        if (amoumt > 0) {
            return currency.format(amoumt);
        }

        return "";
    }

    /**
     * Sets the text, then 2dp of padding left and right and 5dp top and bottom, converted to
     * pixels for the current screen.
     */
    private void setText(TextView textView, String sText) {
        textView.setText(sText);
        int verticalPadding = getDP(5);
        int horizontalPadding = getDP(2);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    /**
     * Converts dp to pixels, adding 0.5 before truncating so the result rounds. At density 1.5,
     * 5dp gives 7.5 + 0.5 = 8 px, and 2dp gives 3.5, which truncates to 3 px.
     */
    private int getDP(int dp) {
        float scaleDensity = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scaleDensity + 0.5f);
    }
}
