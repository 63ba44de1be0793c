/*
 * Holds one calendar entry for an account and category: a date string, its day, month and year as
 * numbers, and that day's income, expense and balance. Every value comes through the constructor,
 * and only the day can be changed later.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelCalendar {

    private String account;
    private String category;
    private String date;
    private int day;
    private int month;
    private int year;
    private double dayIncome;
    private double dayExpense;
    private double dayBalance;

    /**
     * The date string and the day, month and year numbers are stored side by side and are not
     * checked against each other.
     */
    public ModelCalendar(String account, String category, String date, int day, int month, int year, double dayIncome, double dayExpense, double dayBalance) {
        this.account = account;
        this.category = category;
        this.date = date;
        this.day = day;
        this.month = month;
        this.year = year;
        this.dayIncome = dayIncome;
        this.dayExpense = dayExpense;
        this.dayBalance = dayBalance;
    }

    public String getAccount() {
        return account;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public double getDayIncome() {
        return dayIncome;
    }

    public double getDayExpense() {
        return dayExpense;
    }

    public double getDayBalance() {
        return dayBalance;
    }

    /**
     * Changing the day leaves the date string, month and year untouched, so they can stop
     * matching.
     */
    public void setDay(int day) {
        this.day = day;
    }
}
