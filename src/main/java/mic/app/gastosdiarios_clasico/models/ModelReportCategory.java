/*
 * Report row for one category: category, account and sign text, an amount, a total, a counter and
 * a transfer flag, all set by the constructor, plus a title that only setTitle fills in.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelReportCategory {

    private double amount;
    private double total;
    private String title, category, account;
    private String sign;
    private int counter;
    private boolean isTransfer;

    public ModelReportCategory(String category, String sign, String account, double amount, double total, int counter,
                               boolean isTransfer) {
        this.category = category;
        this.sign = sign;
        this.account = account;
        this.amount = amount;
        this.total = total;
        this.counter = counter;
        this.isTransfer = isTransfer;
    }

    /**
     * Null until setTitle is called, because the constructor takes no title.
     */
    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns category, the same value as getCategory, so a row is indexed by its category name
     * and setCategory changes both results.
     */
    public String getIndex() {
        return category;
    }

    public String getSign() {
        return sign;
    }

    public double getAmount() {
        return amount;
    }

    public double getTotal() {
        return total;
    }

    public String getAccount() {
        return account;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * sign and isTransfer have no setters and keep their constructor values.
     */
    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

}
