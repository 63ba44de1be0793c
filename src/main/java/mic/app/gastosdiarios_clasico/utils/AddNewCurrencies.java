/*
 * Makes sure the currency table holds the six ISO codes written below. On construction it first
 * seeds the table through createCurrencies when the table is empty. It then writes each code only
 * when a lookup finds no row for it, so running it again adds nothing that is already present.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.database.Cursor;

import mic.app.gastosdiarios_clasico.files.Database;

public class AddNewCurrencies {
    private Database database;

    public AddNewCurrencies(Context context) {
        database = new Database(context);

        if(database.isEmpty("table_currencies")) {
            database.createCurrencies();
        }

        // Each code is checked and written on its own, so a table that already holds some of these
        // codes gets only the missing ones; every write passes 0 as the first argument.
        if(notExistCurrency("BHD"))
            database.writeCurrency(0, "BHD", "\t.\u062f.\u0628", "flag_bhd");

        if(notExistCurrency("EGP"))
            database.writeCurrency(0, "EGP", "\u062c.\u0645", "flag_egp");

        if(notExistCurrency("KWD"))
            database.writeCurrency(0, "KWD", "\t\u062f.\u0643", "flag_kwd");

        if(notExistCurrency("KZT"))
            database.writeCurrency(0, "KZT", "T", "flag_kzt");

        if(notExistCurrency("RWF"))
            database.writeCurrency(0, "RWF", "R\u20a3", "flag_rwf");

        if(notExistCurrency("TND"))
            database.writeCurrency(0, "TND", "\u062f.\u062a", "flag_tnd");
    }

    private boolean notExistCurrency(String isoCode){
        Cursor c = database.getCursorWhere("table_currencies", "iso_code",
                "iso_code='" + isoCode + "'", "");

        // moveToFirst is false when the query matched no row, so an empty result means the code is
        // absent; the cursor is closed before returning in both cases.
        boolean isEmpty = !c.moveToFirst();
        c.close();
        return isEmpty;
    }
}
