// Stand-in for the Facebook Android SDK (not available here): an error the SDK reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
