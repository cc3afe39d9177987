/*
 * Stand-in for the in-app billing result: a response code and a message.
 */
package com.cyriria.parajournal.billing;

public class IabResult {
    static final int OK = 0;
    static final int ERROR = 6;

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
