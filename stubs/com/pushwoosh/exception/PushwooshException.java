/* Stand-in for the Pushwoosh SDK's PushwooshException (see com.pushwoosh.Pushwoosh). */
package com.pushwoosh.exception;

public class PushwooshException extends Exception {
    public PushwooshException(String message) {
        super(message);
    }
}
