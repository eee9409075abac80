/*
 * A small immutable value handed to every billing listener. The constructor appends the code to
 * the message, so new BillingResult(0, "Setup successful.") reads "Setup successful. (response:
 * 0)". Only code 0 counts as success; a user cancel (1) is a failure.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.billing.iab;

/**
 * Outcome of a billing operation: the store's response code (0 is success, 1 a user cancel;
 * negative codes are the helper's own) and a message that names it.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
