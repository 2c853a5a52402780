package com.facebook;

/**
 * Stands in for the Facebook SDK's FacebookException: a failed Facebook login.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
