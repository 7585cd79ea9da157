// Stand-in for the Facebook SDK (not served here): the error that login and share answer with.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
