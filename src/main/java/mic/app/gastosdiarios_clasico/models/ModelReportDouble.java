/*
 * Report row pairing income and expense totals with title, label and date text; getIndex returns
 * title, label or date depending on the column chosen with setIndex.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelReportDouble {

    private double income;
    private double expense;
    private String title, label, date, indexColumn;

    public ModelReportDouble(String title, String label, String date, double income, double expense) {
        this.title = title;
        this.label = label;
        this.date = date;
        this.income = income;
        this.expense = expense;
        this.indexColumn = "title";
    }

    public String getTitle() {
        return title;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }

    public String getDate() {
        return date;
    }

    public String getLabel() {
        return label;
    }

    /**
     * index starts as title, so both the default "title" and any unrecognized column yield title;
     * e.g. setIndex("label") makes this return label.
     */
    public String getIndex() {
        String index = title;
        if (indexColumn.equals("label")) {
            index = label;
        }
        if (indexColumn.equals("date")) {
            index = date;
        }
        if (indexColumn.equals("title")) {
            index = title;
        }
        return index;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    /**
     * Must not be null, because getIndex calls equals on the stored value.
     */
    public void setIndex(String indexColumn) {
        this.indexColumn = indexColumn;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
