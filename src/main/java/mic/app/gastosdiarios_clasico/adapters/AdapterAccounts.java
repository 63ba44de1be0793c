/*
 * Builds each row of the accounts list from a database cursor row. A row shows the account's name,
 * icon, ISO code, formatted balance and details, plus a ViewMeasurer child built from the balance
 * and the account's positive and negative limits. One Currency instance serves every row, so its
 * ISO code is switched before each balance is formatted. Theme backgrounds and colours are
 * reapplied on every bind. Accounts left out of the total are drawn with their name and balance
 * struck through.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.graphics.ViewMeasurer;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.Theme;

// Modelo para Cuentas, utiliza Cursor

public class AdapterAccounts extends CursorAdapter {

    private static final int LAYOUT_RESOURCE = R.layout.row_accounts;
    /**
     * Shared by every row. bindView sets its ISO code per account before formatting, so its state
     * matches only the row bound last.
     */
    private Currency currency;
    private Database database;
    private IconFactory iconFactory;
    private boolean hideIsoCode;

    public AdapterAccounts(Context context, Cursor c, Database db, Currency cur,
                           SharedPreferences preferences, IconFactory icon) {
        super(context, c);

        currency = cur;
        database = db;
        iconFactory = icon;

        // When "iso_code_visible" is set, Currency already writes the ISO code into the balance, so
        // the ISO code label turns INVISIBLE and still keeps its space in the row. It defaults to
        // false, as in Currency and FragmentCurrencyFormat.
        hideIsoCode = preferences.getBoolean("iso_code_visible", false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(LAYOUT_RESOURCE, null);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        // Theme wraps this row view, and the backgrounds, header text and colours below all come
        // through it. They are reapplied on each bind because CursorAdapter hands back recycled
        // rows.
        Theme theme = new Theme(context, v);

        LinearLayout layoutImage = (LinearLayout) v.findViewById(R.id.layoutImageAccount);
        layoutImage.setBackgroundResource(theme.getCellSundayResource());

        LinearLayout layoutText = (LinearLayout) v.findViewById(R.id.layoutContent);
        layoutText.setBackgroundResource(theme.getCellNormalResource());

        TextView textAccount = theme.setHeaderText(R.id.textAccount);
        ImageView imageAccount = (ImageView) v.findViewById(R.id.imageAccount);
        TextView textIsoCode = (TextView) v.findViewById(R.id.textIsoCode);
        TextView textBalance = (TextView) v.findViewById(R.id.textBalance);
        TextView textDetails = (TextView) v.findViewById(R.id.textDetails);

        int colorText = theme.getHeaderTextColor();

        textIsoCode.setTextColor(colorText);
        textIsoCode.setVisibility(hideIsoCode ? View.INVISIBLE : View.VISIBLE);

        textBalance.setTextColor(colorText);
        textDetails.setTextColor(colorText);

        FrameLayout layoutFrame = (FrameLayout) v.findViewById(R.id.frameLayout);
        // A new measurer is built on each bind and swapped into the frame further down.
        ViewMeasurer vm = new ViewMeasurer(context, null);

        double balance = database.getDouble(cursor, "balance");
        String account = database.getString(cursor, "account");
        String iso_code = database.getString(cursor, "iso_code");
        String details = database.getString(cursor, "detail");
        String imageIcon = database.getString(cursor, "icon");
        String symbol = database.getString(cursor, "sign");

        // Turns the name stored in the icon column into a drawable resource id.
        int imageResource = iconFactory.getAccountResource(imageIcon);
        int flagResource;

        double dBalance = database.getDouble(cursor, "balance");
        double dPositive = database.getDouble(cursor, "positive_max");
        double dNegative = database.getDouble(cursor, "negative_max");

        boolean valueType = database.getBoolean(cursor, "value_type");
        boolean includeTotal = database.getBoolean(cursor, "include_total");

        // When value_type is false, both limits change sign before they reach the measurer. For
        // example, positive_max 500 and negative_max -200 become -500 and 200.
        if (!valueType) {
            dPositive = dPositive * (-1);
            dNegative = dNegative * (-1);
        }

        // The sign column picks the flag drawn left of the account name and the measurer's last
        // argument. "+" gives the income flag and 1; any other value gives the expense flag and 0.
        // The limits go to the measurer negative first, then positive.
        if (symbol.equals("+")) {
            flagResource = R.drawable.small_income;
            vm.setMeasurer(iso_code, dBalance, dNegative, dPositive, 1);
        } else {
            flagResource = R.drawable.small_expense;
            vm.setMeasurer(iso_code, dBalance, dNegative, dPositive, 0);
        }

        // The ISO code must be set before format, because the shared Currency still holds the code
        // of the row bound before this one.
        currency.setIsoCode(iso_code);
        String balanceFormatted = currency.format(balance);

        textAccount.setText(account);
        textIsoCode.setText(iso_code);
        imageAccount.setImageResource(imageResource);
        textBalance.setText(balanceFormatted);
        textAccount.setCompoundDrawablesWithIntrinsicBounds(flagResource, 0, 0, 0);
        textDetails.setText(details);

        // A recycled frame may still hold the measurer from an earlier bind. Clearing it first
        // keeps exactly one measurer in each row.
        layoutFrame.removeAllViews();
        layoutFrame.addView(vm);

        // include_total false turns the strike-through flag on. The else branch clears it, because
        // a recycled row may still carry the flag from an excluded account.
        if (!includeTotal) {
            textAccount.setPaintFlags(textAccount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textBalance.setPaintFlags(textAccount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else {
            textAccount.setPaintFlags(textAccount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            textBalance.setPaintFlags(textAccount.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }
}
