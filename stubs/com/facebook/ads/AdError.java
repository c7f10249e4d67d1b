// Stand-in for Facebook Audience Network (not served here): every load reports no fill.
package com.facebook.ads;

public class AdError {

    static final AdError NO_FILL = new AdError("No Fill");

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
