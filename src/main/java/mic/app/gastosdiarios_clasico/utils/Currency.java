/*
 * Formats money amounts as text using display settings from the "store_values" preferences: number
 * of decimals, separator style, which side the currency goes on, and whether the symbol and ISO
 * code are shown. The constructor reads the two visibility flags once. If either flag is set, it
 * also loads the symbol and ISO code of the account marked selected in "table_accounts". The
 * format methods then build a fresh DecimalFormat on each call, so changes to decimals, separator
 * style or side take effect at once. roundDouble gives a plain rounded number with no currency
 * marks.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import mic.app.gastosdiarios_clasico.files.Database;

public class Currency {

    /**
     * Values compared against the "currency_gravity" preference; both default to the left side.
     */
    private static final int GRAVITY_LEFT = 0;
    private static final int GRAVITY_RIGHT = 1;
    private SharedPreferences preferences;
    /**
     * Read only in the constructor, so a change to these preferences needs a new instance to take
     * effect.
     */
    private boolean isVisibleSymbol, isVisibleIsoCode;
    /**
     * Empty until filled from the selected account or a setter; the getters fall back to other
     * sources while empty.
     */
    private String isoCode = "", symbol = "";
    private Database database;

    public Currency(Context context) {
        database = new Database(context);
        preferences = context.getSharedPreferences("store_values", Context.MODE_PRIVATE);

        isVisibleSymbol = preferences.getBoolean("symbol_visible", false);
        isVisibleIsoCode = preferences.getBoolean("iso_code_visible", false);
        // The database is only queried when a symbol or ISO code will actually be shown.
        if (isVisibleIsoCode || isVisibleSymbol) {
            Cursor cursor = database.getCursorWhere("table_accounts", "*", "selected=1", "");
            // If no account has selected=1, both fields stay empty and the getter fallbacks apply.
            if (cursor.moveToFirst()) {
                String account = database.getString(cursor, "account");
                symbol = database.getSymbolFromAccount(account);
                isoCode = database.getISOCodeFromAccount(account);
                Log.i("CURRENCY_FORMAT", isoCode + " " + symbol);
            }
            cursor.close();
        }
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
        // Setting the ISO code also replaces any symbol set earlier with the one the database
        // holds for that code.
        setSymbol(database.getSymbolFromIsoCode(isoCode));
    }

    public String format(double value) {
        int decimals = preferences.getInt("decimals_number", 2);
        int format = preferences.getInt("currency_format", 0);
        int currencyGravity = preferences.getInt("currency_gravity", GRAVITY_LEFT);
        String currencySymbol = getSymbol();
        String currencyISOCode = getIsoCode();

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        int decimalSeparator = '.';
        int groupingSeparator = ',';

        // Style 1 swaps the separators, so 1234.5 becomes 1.234,50; any other value keeps
        // 1,234.50.
        switch (format) {
            case 1:
                decimalSeparator = ',';
                groupingSeparator = '.';
                break;
            default:
                decimalSeparator = '.';
                groupingSeparator = ',';
        }
        // getDecimals returns one more zero than requested, for example "000" for 2.
        // setMaximumFractionDigits below lowers the minimum to match, so exactly 2 digits print.
        String pattern = "#,##0." + getDecimals(decimals);
        if (isVisibleSymbol) {
            decimalFormatSymbols.setCurrencySymbol(currencySymbol);
            pattern = currencyGravity == GRAVITY_LEFT ?
                    "\u00A4 #,##0." + getDecimals(decimals) : "#,##0." + getDecimals(decimals) + " \u00A4";
        }

        decimalFormatSymbols.setGroupingSeparator((char) groupingSeparator);
        decimalFormatSymbols.setDecimalSeparator((char) decimalSeparator);
        decimalFormatSymbols.setMonetaryDecimalSeparator((char) decimalSeparator);

        DecimalFormat decimalFormat = new DecimalFormat(pattern, decimalFormatSymbols);
        if (decimalSeparator > 0) {
            decimalFormat.setMaximumFractionDigits(decimals);
        } else {
            decimalFormat.setMaximumFractionDigits(0);
        }

        String output = decimalFormat.format(value);
        // The ISO code wraps the output, which may already hold the symbol, for example "USD $
        // 1.234,50". Any side value other than right puts the code before the number.
        if (isVisibleIsoCode) {
            output = currencyGravity == GRAVITY_RIGHT ?
                    decimalFormat.format(value) + " " + currencyISOCode : currencyISOCode + " " + decimalFormat.format(value);
        }
        return output;
    }

    public String format(double value, String ISOCode, String symbol) {
        int decimals = preferences.getInt("decimals_number", 2);
        int format = preferences.getInt("currency_format", 0);
        int currencyGravity = preferences.getInt("currency_gravity", GRAVITY_LEFT);

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        int decimalSeparator = '.';
        int groupingSeparator = ',';

        switch (format) {
            case 1:
                decimalSeparator = ',';
                groupingSeparator = '.';
                break;
            default:
                decimalSeparator = '.';
                groupingSeparator = ',';
        }
        String pattern = "#,##0." + getDecimals(decimals);
        if (isVisibleSymbol) {
            decimalFormatSymbols.setCurrencySymbol(symbol);
            pattern = currencyGravity == GRAVITY_LEFT ?
                    "\u00A4 #,##0." + getDecimals(decimals) : "#,##0." + getDecimals(decimals) + " \u00A4";
        }

        decimalFormatSymbols.setGroupingSeparator((char) groupingSeparator);
        decimalFormatSymbols.setDecimalSeparator((char) decimalSeparator);
        decimalFormatSymbols.setMonetaryDecimalSeparator((char) decimalSeparator);

        DecimalFormat decimalFormat = new DecimalFormat(pattern, decimalFormatSymbols);
        if (decimalSeparator > 0) {
            decimalFormat.setMaximumFractionDigits(decimals);
        } else {
            decimalFormat.setMaximumFractionDigits(0);
        }
        // Unlike format(double), this attaches the passed ISO code whether or not the ISO-code
        // flag is set. The symbol still depends on the flag.
        return currencyGravity == GRAVITY_RIGHT ?
                decimalFormat.format(value) + " " + ISOCode : ISOCode + " " + decimalFormat.format(value);
    }

    private String getDecimals(int number) {
        StringBuilder decimals = new StringBuilder();
        // The loop runs number+1 times, so 3 yields "0000".
        for (int i = 0; i <= number; i++) {
            decimals.append("0");
        }
        // Zero still yields two zeros; the caller's setMaximumFractionDigits(0) then removes all
        // fraction digits.
        decimals = number == 0 ? new StringBuilder("00") : decimals;
        return decimals.toString();
    }

    public String getIsoCode() {
        // With no code set or loaded, the code comes from the database's own lookup.
        return isoCode == null || isoCode.isEmpty() ? database.getISOCode() : isoCode;
    }

    private String getSymbol() {
        // The fallback is the "currency_symbol" preference, or empty if that was never saved.
        return symbol == null || symbol.isEmpty() ?
                preferences.getString("currency_symbol", "") : symbol;
    }

    public String roundDouble(double value) {
        String pattern = "";
        int decimals = preferences.getInt("decimals_number", 2);

        // Only 2 to 6 decimals are supported; any other setting rounds to 2.
        switch (decimals) {
            case 2:
                pattern = "#.##";
                break;
            case 3:
                pattern = "#.###";
                break;
            case 4:
                pattern = "#.####";
                break;
            case 5:
                pattern = "#.#####";
                break;
            case 6:
                pattern = "#.######";
                break;
            default:
                pattern = "#.##";
        }
        // The '#' patterns drop trailing zeros and add no grouping, and '.' is always the
        // separator, so 1234.50 gives "1234.5".
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat(pattern, decimalFormatSymbols);
        return decimalFormat.format(value);
    }

    public boolean isCurrencyHidden() {
        // True only when both the symbol and the ISO code are switched off.
        return !isVisibleIsoCode && !isVisibleSymbol;
    }
}
