/*
 * Report row holding concept, label, date, sign, amount and detail text, with account and ISO code
 * set only by the longer constructor; getIndex returns concept, label or date as chosen by
 * setIndex.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelReportSimple {

    private double amount;
    private String detail, sign, label, date;
    private String concept;
    private String indexColumn;
    private String account;
    private String isoCode;

    public ModelReportSimple(String concept, String label, String date, String sign, double amount) {
        this.label = label;
        this.date = date;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        // The short constructor sets detail to an empty string but leaves account and isoCode
        // null.
        this.detail = "";
        this.indexColumn = "concept";
    }

    public ModelReportSimple(String concept, String label, String date, String sign, double amount, String detail,
                             String account, String isoCode) {
        this.label = label;
        this.date = date;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        this.detail = detail;
        this.account = account;
        this.isoCode = isoCode;
        this.indexColumn = "concept";
    }

    public String getDate() {
        return date;
    }

    public String getConcept() {
        return concept;
    }

    /**
     * Starts from concept, so an unknown indexColumn value also yields concept; e.g. after
     * setIndex("date") it returns date, and after setIndex("amount") it returns concept.
     */
    public String getIndex() {
        String index = concept;
        if (indexColumn.equals("label")) {
            index = label;
        }
        if (indexColumn.equals("date")) {
            index = date;
        }
        if (indexColumn.equals("concept")) {
            index = concept;
        }
        return index;
    }

    public String getSign() {
        return sign;
    }

    public double getAmount() {
        return amount;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public String getAccount() {
        return account;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * indexColumn must not be null, since getIndex calls equals on it; "concept", "label" and
     * "date" are the only values it recognizes.
     */
    public void setIndex(String indexColumn) {
        this.indexColumn = indexColumn;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
