/*
 * Binds a cursor of money records into list rows. sizeText chooses the layout, the date format and
 * how the account text is styled. Each bind reads the row's columns through Database and resolves
 * an ISO code, falling back to the account's code. It then formats the amount with the shared
 * Currency. A clip icon appears when the picture column is non-empty, and a sign drawable and a
 * category icon come from the database. Currency is one shared instance whose ISO code is reset on
 * each bind, so formatting has to follow setIsoCode.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Currency;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class AdapterList extends CursorAdapter {

    private static final String TAG = "ADAPTER_LIST";

    private static final int LAYOUT_RESOURCE = R.layout.row_movements;
    private static final int LAYOUT_RESOURCE_SMALL = R.layout.row_movements_small;

    /**
     * sizeText 0 uses the small layout and header-styled account text. A value of 1 uses the
     * normal layout with full date and time. Any other value uses the normal layout and leaves the
     * account view unstyled.
     */
    private static final int TEXT_SMALL = 0;
    private static final int TEXT_MEDIUM = 1;

    private Database database;
    private Function func;
    private Currency currency;
    /**
     * The transfer column is read only when this flag is true.
     */
    private boolean isMovement;
    private boolean isTablet;
    private int sizeText;

    public AdapterList(Context context, Cursor c, Database database, Function func, Currency currency,
                       int sizeText, boolean isMovement) {
        super(context, c);
        this.database = database;
        this.func = func;
        this.currency = currency;
        this.isMovement = isMovement;
        this.isTablet = func.isTablet();
        this.sizeText = sizeText;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(sizeText == TEXT_SMALL ? LAYOUT_RESOURCE_SMALL : LAYOUT_RESOURCE, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Theme pref = new Theme(context, view);
        pref.setHeaderRelativeLayout(R.id.relativeLayoutHeader);

        ImageView imageClip = (ImageView) view.findViewById(R.id.imageClip);
        TextView textAccount = (TextView) view.findViewById(R.id.textAccount);
        TextView textDate = (TextView) view.findViewById(R.id.textDate);
        ImageView imageCategory = pref.setHeaderImage(R.id.imageCategory);

        TextView textCategory = pref.setRowText(R.id.textCategory);
        TextView textAmount = pref.setRowText(R.id.textAmount);
        TextView textDetail = pref.setRowText(R.id.textDetail);

        // Account
        String account = database.getString(cursor,"account");
        // Date
        String date = database.getString(cursor,"date");
        // Category
        String _category = database.getString(cursor,"category");
        // Detail
        String detail = database.getString(cursor,"detail");
        // Sign
        String sign = database.getString(cursor,"sign");
        // Amount
        double _amount = database.getDouble(cursor,"amount");

        // Date to display
        final String _date = getDateToDisplay(cursor, date);
        // Amount in currency
        final String iso_code = getIsoCode(cursor, account);

        // Has attached pictures
        final boolean hasPictures = hasPhotos(cursor);
        final boolean transact = isTransfer(cursor);

        // Account text view
        TextView viewAccount = sizeText == TEXT_MEDIUM ? pref.setRowText(R.id.textAccount) :
                sizeText == TEXT_SMALL ? pref.setHeaderText(R.id.textAccount) : textAccount;

        // Must come before the format call below, because the Currency instance is shared by all
        // rows and keeps the last code it was given.
        currency.setIsoCode(iso_code);

        viewAccount.setText(account);
        textDate.setText(_date);
        textCategory.setText(_category);
        textAmount.setText(currency.format(_amount));
        textDetail.setText(detail);

        // Color text: Header
        int headerTextColor = pref.getHeaderTextColor();
        textDate.setTextColor(headerTextColor);

        // If movement has one or more pictures
        if (hasPictures) {
            imageClip.setImageResource(R.drawable.simple_clip);
            pref.changeDrawableColor(imageClip, headerTextColor);
        } else {
            // Resource 0 clears the image, so a recycled row does not keep a previous row's clip.
            imageClip.setImageResource(0);
        }

        // Income or expense
        textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                getSignDrawable(sign), 0);

        // Category icon
        int icon = database.getCategoryIcon(_category, sign, account, transact);

        // The icon is hidden when it is 0 and shown again on a later bind that has an icon,
        // because the views are recycled.
        if(icon == 0) {
            imageCategory.setVisibility(View.INVISIBLE);
        }
        else {
            imageCategory.setVisibility(View.VISIBLE);
            imageCategory.setImageResource(icon);
        }
    }

    /**
     * A null picture column makes isEmpty throw; the catch logs it and reports no pictures.
     */
    private boolean hasPhotos(Cursor cursor) {

        boolean result;
        try {
            // Has attached pictures
            String strPicture = database.getString(cursor,"picture");

            // There's no picture
            if(strPicture.isEmpty()) {
                result = false;
            }
            // There's one or more pictures
            else {
                result = true;
            }
        }
        catch (NullPointerException e) {
            Log.i(TAG, "Error: "+e.getMessage());
            result = false;
        }
        return result;
    }

    private boolean isTransfer(Cursor cursor) {

        boolean transact = false;
        if(isMovement) {
            // Movements data base: Transfer
            transact = database.getBoolean(cursor,"transfer");
        }
        return transact;
    }

    private String getIsoCode(Cursor cursor, String account) {

        // Amount in currency
        String iso_code = database.getString(cursor, "iso_code");

        // Both a null code and an empty code fall back to the account's ISO code.
        if (iso_code == null) {
            iso_code = database.getISOCodeFromAccount(account);

        } else if (iso_code.isEmpty()) {
            iso_code = database.getISOCodeFromAccount(account);
        }
        return iso_code;
    }

    private String getDateToDisplay(Cursor cursor, String date) {

        // Description date
        String _date = func.getDateToDisplay(date);

        // Medium rows show the complete date, a comma and the time, and only this case reads the
        // time column; other sizes show the short display date.
        if (sizeText == TEXT_MEDIUM) {
            String time = database.getString(cursor, "time");
            _date = func.getCompleteDate(date) + ", " + func.getTimeToDisplay(time);
        }
        return _date;
    }

    private int getSignDrawable(String sign) {

        // Tablet
        if(isTablet) {
            // Only "+" counts as income, and any other sign shows the expense drawable; a null
            // sign throws, because nothing here catches it.
            return sign.equals("+") ? R.drawable.small_income : R.drawable.small_expense;
        }
        // Smartphone
        else {
            return sign.equals("+") ? R.drawable.xsmall_income : R.drawable.xsmall_expense;
        }
    }
}
