/*
 * Checks, under Robolectric, that the app's one-time table update turns a database laid out by an
 * older version into the new tables on first launch. writeOldDatabase builds the old file from
 * OLD_DATABASE, optionally skipping one table's statements. AppRun.prepare and AppRun.launch then
 * start the app, and AppRun.rows reads results back as a list whose entries join each row's
 * columns with '|'. One test checks each new table and that the old ones are gone; the other
 * breaks the copy and checks that the old data survives.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The one-time table update (ActivityUpdateTables) on a database an older version left. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTablesTest {

    // The old tables, with the columns the update reads, as an older version left them.
    private static final String[] OLD_DATABASE = {
        "CREATE TABLE cuentas (_id INTEGER PRIMARY KEY, cuenta TEXT, detalle TEXT, signo TEXT, icono TEXT,"
                + " ingresos REAL, gastos REAL, saldo REAL, maximo_negativo REAL, maximo_positivo REAL)",
        "INSERT INTO cuentas VALUES (1, 'Cash', '', '+', 'account_01', 100, 40, 60, 0, 0)",
        "INSERT INTO cuentas VALUES (2, 'Bank', 'savings', '+', 'account_02', 0, 0, 0, 0, 0)",
        "CREATE TABLE categorias (_id INTEGER PRIMARY KEY, cuenta TEXT, categoria TEXT, signo TEXT, icono TEXT)",
        "INSERT INTO categorias VALUES (1, 'Cash', 'Food', '-', 'category_food')",
        "INSERT INTO categorias VALUES (2, 'Cash', 'Salary', '+', 'category_salary')",
        "CREATE TABLE movimientos (_id INTEGER PRIMARY KEY, cuenta TEXT, categoria TEXT, cantidad TEXT,"
                + " signo TEXT, detalle TEXT, fecha TEXT, hora TEXT)",
        "INSERT INTO movimientos VALUES (1, 'Cash', 'Salary', '100', '+', 'pay', '02/03/2018', '09:15 am')",
        "INSERT INTO movimientos VALUES (2, 'Cash', 'Food', '40', '-', 'lunch', '05/03/2018', '01:30 pm')",
        "CREATE TABLE automaticas (_id INTEGER PRIMARY KEY, regla TEXT, periodo TEXT, repetir TEXT, cuenta TEXT,"
                + " categoria TEXT, cantidad REAL, tipo TEXT, detalle TEXT)",
        "INSERT INTO automaticas VALUES (1, '', 'Month', '3', 'Cash', 'Food', 25, 'Expense', 'rent')",
        "CREATE TABLE presupuestos (_id INTEGER PRIMARY KEY, cuenta TEXT, categoria TEXT, periodo INTEGER,"
                + " cantidad REAL, presupuesto REAL, fecha_inicial TEXT, fecha_final TEXT, mostrar INTEGER)",
        "INSERT INTO presupuestos VALUES (1, 'Cash', 'Food', 4, 0, 300, '', '', 1)",
        "CREATE TABLE registros (_id INTEGER PRIMARY KEY, titulo TEXT, cuenta TEXT, categoria TEXT, cantidad TEXT,"
                + " signo TEXT, detalle TEXT, fecha TEXT)",
        "INSERT INTO registros VALUES (1, 'Coffee', 'Cash', 'Food', '3', '-', '', '05/03/2018')",
        "CREATE TABLE cardviews (_id INTEGER PRIMARY KEY, visible TEXT, id_card INTEGER, periodo INTEGER,"
                + " indice INTEGER, nombre TEXT, tipo TEXT)",
        "INSERT INTO cardviews VALUES (1, 'si', 1, 3, 0, '', '-')",
        "INSERT INTO cardviews VALUES (2, 'no', 6, 3, 1, '', '-')",
        "CREATE TABLE balances (_id INTEGER PRIMARY KEY, cuenta TEXT)",
    };

    /** Writes the old database, less the statements on the table left out. */
    private static void writeOldDatabase(String leftOut) {
        // Uses a file named database under the application's database path, and creates that
        // folder, which a fresh Robolectric run may not have yet.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("database");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Stamps the SQLite user_version so the file carries a schema number rather than the
        // default 0.
        old.setVersion(30);
        for (String sql : OLD_DATABASE) {
            // The match needs a space on both sides, so automaticas hits only its CREATE TABLE and
            // INSERT INTO statements; with none, nothing matches and every statement runs.
            if (!sql.contains(" " + leftOut + " ")) {
                old.execSQL(sql);
            }
        }
        // Closing before the app starts leaves the file fully written for the update to open.
        old.close();
    }

    @Test
    public void firstStartCopiesTheOldTables() throws Exception {
        writeOldDatabase("none");
        AppRun.prepare();
        Activity home = AppRun.launch();

        assertTrue(home instanceof ActivityMain);
        // The old detalle carries over as detail, so Bank keeps savings.
        assertEquals("[Bank|savings]", AppRun.rows("SELECT account, detail FROM table_accounts WHERE account='Bank'").toString());
        // balance takes the old saldo of 60, which also equals ingresos 100 less gastos 40.
        assertEquals("[Cash|60]", AppRun.rows("SELECT account, balance FROM table_accounts WHERE account='Cash'").toString());
        // With no account selected before, the update selects Cash.
        assertEquals("[Cash]", AppRun.rows("SELECT account FROM table_accounts WHERE selected='1'").toString());
        assertEquals("[Cash|Food|-, Cash|Salary|+]", AppRun.rows("SELECT account, category, sign FROM table_categories ORDER BY category").toString());
        // Rows come back in date order, and each date, read as day/month/year, gets its week of
        // the year: 2 March 2018 falls in week 9 and 5 March 2018 in week 10.
        assertEquals("[pay|100|+|02/03/2018|9, lunch|40|-|05/03/2018|10]",
                AppRun.rows("SELECT detail, amount, sign, date, week FROM table_movements ORDER BY date_idx").toString());
        // The old tipo Expense becomes sign -, periodo Month becomes period 3, and the text
        // repetir 3 becomes repeat 3.
        assertEquals("[rent|25|-|3|3]", AppRun.rows("SELECT detail, amount, sign, period, repeat FROM table_automatics").toString());
        assertEquals("[Cash|Food|300]", AppRun.rows("SELECT account, category, budget FROM table_budgets").toString());
        assertEquals("[Coffee|3]", AppRun.rows("SELECT title, amount FROM table_records").toString());
        // Card 1 (si) is shown and card 6 (no) is hidden, while cards 7 and 8, which have no old
        // row, are added hidden.
        assertEquals("[1|1, 6|0, 7|0, 8|0]", AppRun.rows("SELECT id_card, show FROM table_cardviews ORDER BY id_card").toString());
        // Nothing of the old layout remains: movimientos and balances are dropped and no old_
        // table is left over.
        assertEquals("[]", AppRun.rows("SELECT name FROM sqlite_master WHERE name IN ('movimientos', 'balances')"
                + " OR name LIKE 'old_%'").toString());
    }

    @Test
    public void aCopyThatFailsKeepsTheOldTables() throws Exception {
        // Without its automatics table, the old database stops the copy after the accounts.
        writeOldDatabase("automaticas");
        AppRun.prepare();
        // The returned activity is not checked here, since only the data matters.
        AppRun.launch();

        // An empty result shows that the accounts copied before the failure did not stay in
        // table_accounts.
        assertEquals("[]", AppRun.rows("SELECT account FROM table_accounts WHERE account='Bank'").toString());
        // The old movimientos table is still there, with both rows in their original order.
        assertEquals("[pay, lunch]", AppRun.rows("SELECT detalle FROM movimientos ORDER BY _id").toString());
    }
}
