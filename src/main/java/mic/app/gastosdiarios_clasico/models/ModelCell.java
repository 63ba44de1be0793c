/*
 * Represents one day cell of a calendar grid: it binds an inflated cell view, keeps that day's
 * date, numbers and flags, and switches the cell between Sunday, today, normal and unused looks.
 * setCellView must run before updateCellData, showIncome, showExpense or any setCell styling
 * method, because those use the views it assigns. Stored data and views are separate: setCellData
 * and clear change only the stored values, and updateCellData only writes text to the views.
 */
package mic.app.gastosdiarios_clasico.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ModelCell {

    private boolean isSunday = false;
    private boolean isToday = false;
    private boolean isCalendarDay = false;
    /**
     * Given at construction and never changed.
     */
    private int id;
    private int day;
    private double income;
    private double expense;
    private double balance;
    private String date = "";
    private Theme appTheme;
    private LinearLayout layoutCell;
    private TextView textDay;
    private TextView textIncome;
    private TextView textExpense;
    private TextView textBalance;

    public ModelCell(int id) {

        // Assign identifier
        this.id = id;
    }

    /**
     * Adds the view to the parent, then looks up its children; the layout must provide textDay,
     * textIncome, textExpense, textBalance and layoutCell, or a null lookup throws when it is used
     * below.
     */
    public void setCellView(Context context, ViewGroup viewParent, View view) {

        // Assign the view to parent
        viewParent.addView(view);

        // Get the views instances
        textDay = (TextView) view.findViewById(R.id.textDay);
        textIncome = (TextView) view.findViewById(R.id.textIncome);
        textExpense = (TextView) view.findViewById(R.id.textExpense);
        textBalance = (TextView) view.findViewById(R.id.textBalance);
        // Clicks are taken by the whole cell layout, not by the balance text.
        textBalance.setClickable(false);

        // Built from this cell's view and kept for the styling methods below.
        appTheme = new Theme(context, view);
        layoutCell = (LinearLayout) view.findViewById(R.id.layoutCell);
        layoutCell.setClickable(true);

        // Set default text style
        textDay.setTextColor(appTheme.getCellSundayTextColor());
        // Each amount gets its own theme color; the day number starts with the Sunday text color
        // on every cell.
        textIncome.setTextColor(appTheme.getIncomeTextColor());
        textExpense.setTextColor(appTheme.getExpenseTextColor());
        textBalance.setTextColor(appTheme.getTextColor());
    }

    /**
     * Stores values only; the text views keep their old content until updateCellData is called.
     */
    public void setCellData(String date, int day, double income, double expense, double balance) {
        this.date = date;
        this.day = day;
        this.income = income;
        this.expense = expense;
        this.balance = balance;
    }

    /**
     * Takes strings that are already formatted; this class does no formatting of the stored
     * numbers.
     */
    public void updateCellData(String textDay, String textIncome, String textExpense, String textBalance) {
        this.textDay.setText(textDay);
        this.textIncome.setText(textIncome);
        this.textExpense.setText(textExpense);
        this.textBalance.setText(textBalance);
    }

    /**
     * Resets stored data and flags but leaves the views, their text and their backgrounds as they
     * are.
     */
    public void clear() {

        // Clear the cell data
        date = "";

        day = 0;
        income = 0.0;
        expense = 0.0;
        balance = 0.0;
        isSunday = false;
        isToday = false;
        isCalendarDay = false;
    }

    /**
     * The mode goes straight to View.setVisibility, so it should be View.VISIBLE, INVISIBLE or
     * GONE.
     */
    public void showIncome(int visibilityMode) {
        textIncome.setVisibility(visibilityMode);
    }

    public void showExpense(int visibilityMode) {
        textExpense.setVisibility(visibilityMode);
    }

    /**
     * Changes only the layout background; clickability and the balance text background stay as
     * they were.
     */
    public void setCellSunday() {
        layoutCell.setBackgroundResource(appTheme.getCellSundayResource());
    }

    public void setCellToday() {
        layoutCell.setBackgroundResource(appTheme.getCellFocusedResource());
    }

    /**
     * Undoes setCellUnused: the balance text gets the Sunday cell resource as background and the
     * layout takes clicks again.
     */
    public void setCellNormal() {
        textBalance.setBackgroundResource(appTheme.getCellSundayResource());
        layoutCell.setBackgroundResource(appTheme.getCellNormalResource());
        layoutCell.setClickable(true);
    }

    /**
     * Resource id 0 removes the background, and the cell stops taking clicks.
     */
    public void setCellUnused() {
        textBalance.setBackgroundResource(0);
        layoutCell.setBackgroundResource(0);
        layoutCell.setClickable(false);
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The flag setters only record state; restyling the cell takes a separate setCell call.
     */
    public void setSunday(boolean sunday) {
        this.isSunday = sunday;
    }

    public void setToday(boolean today) {
        this.isToday = today;
    }

    public void setCalendarDay(boolean calendarDay) {
        this.isCalendarDay = calendarDay;
    }

    public boolean isCalendarDay() {
        return isCalendarDay;
    }

    public boolean isSunday() {
        return isSunday;
    }

    public boolean isToday() {
        return isToday;
    }

    /**
     * Returns the layout that takes the cell's clicks.
     */
    public LinearLayout getLayoutCell() {
        return layoutCell;
    }

    public int getId() {
        return id;
    }

    public int getDay() {
        return day;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }

    public double getBalance() {
        return balance;
    }

    public String getDate() {
        return date;
    }
}
