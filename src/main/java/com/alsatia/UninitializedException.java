package com.alsatia;

/**
 * Thrown when the SDK is asked for its context before the application has set it up.
 */
public class UninitializedException extends Exception {
    public UninitializedException() {
        super("AlsatiaSDK.init has not been called");
    }
}
