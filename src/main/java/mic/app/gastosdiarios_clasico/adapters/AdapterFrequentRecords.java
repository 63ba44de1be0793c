/*
 * Shows recurring (frequent) records from a database cursor as styled list rows. Each bind reads
 * the row's columns through Database and turns the period index and repeat count into labels. It
 * then builds a start-date line that ends in the next date or a finished mark. The repetition
 * labels are built once in the constructor, and the repeat column indexes into them on every bind.
 * Theme restyles the row's header and texts on each bind.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterFrequentRecords extends CursorAdapter {

    private static final int LAYOUT_RESOURCE = R.layout.row_frequent_records;

    private Database database;
    private Function func;
    private Currency currency;
    /**
     * Holds 51 labels: index 0 is "forever", index 1 is "1 time", and index n for n from 2 to 50
     * is "n times", so the repeat column can be used directly as an index.
     */
    private List<String> listRepetitions;

    public AdapterFrequentRecords(Context context, Cursor c, Database database, Function func) {
        super(context, c);
        this.database = database;
        this.func = func;
        currency = new Currency(context);
        // Built here because bindView reads it, so func must already be assigned.
        listRepetitions = getRepetitions();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates with a null parent, so the root layout parameters in the row layout are not
        // applied from the list.
        return LayoutInflater.from(parent.getContext())
                .inflate(LAYOUT_RESOURCE, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Theme pref = new Theme(context, view);
        pref.setHeaderRelativeLayout(R.id.relativeLayoutHeader);

        ImageView imageSign = (ImageView) view.findViewById(R.id.imageSign);
        TextView textTitle = (TextView) view.findViewById(R.id.textTitle);

        TextView textEnabled = pref.setRowText(R.id.textEnabled);
        TextView textCategory = pref.setRowText(R.id.textCategory);
        TextView textAmount = pref.setRowText(R.id.textAmount);
        TextView textPeriod = pref.setRowText(R.id.textPeriod);
        TextView textStartDate = pref.setRowText(R.id.textStartDate);
        TextView textDescription = pref.setRowText(R.id.textDescription);

        textTitle.setTextColor(pref.getHeaderTextColor());

        // The title is the operations label followed by the record id; for example, id 7 gives the
        // label plus " 7".
        int _id = database.getInteger(cursor, "_id");
        String recordTitle = func.getstr(R.string.operations_title) + " " + _id;
        double _amount = database.getDouble(cursor, "amount");

        boolean enable = database.getBoolean(cursor, "enabled");

        String _category = database.getString(cursor, "category");
        int period = database.getInteger(cursor, "period");
        int repeat = database.getInteger(cursor, "repeat");
        int counter = database.getInteger(cursor, "counter");
        String detail = database.getString(cursor, "detail");
        String sign = database.getString(cursor, "sign");
        final String initialDate = database.getString(cursor, "initial_date");
        final String nextDate = database.getString(cursor, "next_date");

        // For example, period 1 with repeat 3 gives the second frequency name plus ", 3 times"; a
        // repeat above 50 or a period past the end of the array throws IndexOutOfBoundsException.
        final String strPeriod = getFrequent(period) + ", " + listRepetitions.get(repeat);
        final String drawDate = func.getstr(R.string.add_start) + " " + func.getDateToDisplay(initialDate);
        final String next = func.getstr(R.string.add_next).toLowerCase() + " " + func.getDateToDisplay(nextDate);
        final String finished = func.getstr(R.string.finished).toLowerCase() + "!";

        String startDate;

        // A repeat of 0 means forever, so only the next date is shown; with repeat 3, a counter of
        // 3 or more shows finished, while a counter of 2 still shows the next date.
        if(repeat > 0) {

            if(counter >= repeat) {
                // Show finished date
                startDate = drawDate + ", " + finished;
            }
            else {
                // Show next date
                startDate = drawDate + ", " + next;
            }
        }
        // Show next date
        else {
            startDate = drawDate + ", " + next;
        }

        if(enable) {

            // Enable
            textEnabled.setText(R.string.dropbox_enabled);
            textEnabled.setTextColor(pref.getRowTextColor());
            textEnabled.setBackgroundResource(R.color.middle_green);

        }
        else {

            // Disable: Start date
            startDate = func.getstr(R.string.add_start) + " " + func.getDateToDisplay(initialDate);

            textEnabled.setText(R.string.dropbox_disabled);
            textEnabled.setTextColor(pref.getColor(R.color.white));
            textEnabled.setBackgroundResource(R.color.grey_800);
        }

        // A null sign column makes equals throw; the catch then leaves the image unchanged, so a
        // recycled view keeps the previous row's sign image.
        try {
            // Income or expense?
            imageSign.setImageResource(sign.equals("+") ?
                    R.drawable.sign_income : R.drawable.sign_expense);
        }
        catch (NullPointerException e) {e.getMessage();}

        textTitle.setText(recordTitle);
        textCategory.setText(_category);
        textPeriod.setText(strPeriod);
        textAmount.setText(currency.format(_amount));
        textStartDate.setText(startDate);
        textDescription.setText(detail);
    }

    // Get frequent name
    private String getFrequent(int _frequent) {
        // The array is read from resources again on every call, which means once per bound row.
        ArrayList<String> ar = func.getListFromResource(R.array.frequent_list);
        return ar.get(_frequent);
    }

    private List<String> getRepetitions() {

        List<String> list = new ArrayList<>();

        // Add "Forever", "1 time", then "2 times" up to "50 times"
        list.add(func.getstr(R.string.forever).toLowerCase());
        list.add("1" + " " + func.getstr(R.string.time));

        // Runs from 2 to 50 inclusive, adding 49 labels after the first two.
        for(int i=2; i <= 50; i++) {
            list.add(String.valueOf(i) + " " + func.getstr(R.string.times));
        }
        return list;
    }
}
