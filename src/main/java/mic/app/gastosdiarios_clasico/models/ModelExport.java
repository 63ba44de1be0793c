/*
 * Holds one export row tagged with a period number, and its four constructors build four row
 * shapes: a single movement, a summary with totals and detail, a concept with an amount, and a
 * grand total. Each constructor sets only its own fields, and the rest stay null or 0, so their
 * getters return those defaults. getDate and getTime both turn the stored date and time strings
 * into one Date.
 */
package mic.app.gastosdiarios_clasico.models;

import java.util.Calendar;
import java.util.Date;

public class ModelExport {

    private int period;
    private String concept;
    private String account;
    private String category;
    private String detail;
    private String date;
    private String time;
    private double amount;
    private double balance;
    private double income;
    private double expense;

    /**
     * For a single movement, amount copies income and balance copies expense, so getAmount and
     * getBalance mirror getIncome and getExpense.
     */
    public ModelExport(int period, String date, String time, String account,
                       String category, String detail, double income, double expense) {
        this.period = period;
        this.date = date;
        this.time = time;
        this.account = account;
        this.category = category;
        this.detail = detail;
        this.amount = income;
        this.balance = expense;
        this.income = income;
        this.expense = expense;
    }

    public ModelExport(int period, String concept, double totalIncome, double totalExpense, String detail) {
        this.period = period;
        this.concept = concept;
        this.income = totalIncome;
        this.expense = totalExpense;
        // date takes the concept text, and time is left null.
        this.date = concept;
        this.detail = detail;
    }

    public ModelExport(int period, String concept, double amount) {
        this.period = period;
        this.concept = concept;
        this.amount = amount;
    }

    public ModelExport(int period, double totalIncome, double totalExpense, double totalBalance) {
        this.period = period;
        this.income = totalIncome;
        this.expense = totalExpense;
        this.balance = totalBalance;
    }

    /**
     * Expects date as dd?mm?yyyy and time as hh?mm?xx with any one-character separators. A
     * trailing "pm" adds 12 except at 12, so 03:15 pm becomes 15:15. 12 am becomes 0, and
     * milliseconds keep the current clock value.
     */
    public Date getDate() {
        Calendar cal = Calendar.getInstance();
        int dd = Integer.valueOf(date.substring(0, 2));
        int mm = Integer.valueOf(date.substring(3, 5)) - 1;
        int yy = Integer.valueOf(date.substring(6, 10));
        int hh = Integer.valueOf(time.substring(0, 2));
        int nn = Integer.valueOf(time.substring(3, 5));
        // Only lowercase "am" and "pm" are matched; any other suffix leaves the hour as parsed.
        if (time.substring(6, 8).equals("pm") && hh != 12) {
            hh += 12;
        } else if (time.substring(6, 8).equals("am") && hh == 12) {
            hh = 0;
        }
        // Calendar months are zero-based, hence the minus one above, so month text 03 becomes 2;
        // seconds are set to 0.
        cal.set(yy, mm, dd, hh, nn, 0);
        return cal.getTime();
    }

    /**
     * Returns the same combined date and time as getDate.
     */
    public Date getTime() {
        return getDate();
    }

    public int getPeriod() {
        return period;
    }

    public String getConcept() {
        return concept;
    }

    public String getAccount() {
        return account;
    }

    public String getCategory() {
        return category;
    }

    public String getDetail() {
        return detail;
    }

    public double getAmount() {
        return amount;
    }

    public double getBalance() {
        return balance;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }
}
