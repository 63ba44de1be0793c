/*
 * Pairs a billing response code with a message built once, at construction: for example, code 3
 * with "Error checking for billing support." reads "Error checking for billing support. (response:
 * 3:Billing Unavailable)".
 */
package mic.app.gastosdiarios_clasico.billing;

/**
 * Result of an in-app billing operation: the response code and a readable message.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null, empty or blank message falls back to the description alone, for example "0:OK".
        if (message == null || message.trim().length() == 0) {
            mMessage = BillingHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == BillingHelper.BILLING_RESPONSE_RESULT_OK; }

    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
