package com.ck.sdk;

/**
 * Result of SDK initialisation; created without an argument it reports success.
 */
public class InitResult {

    private boolean success;

    public InitResult() {
        this(true);
    }

    /**
     * Pass false to report a failed initialisation to listeners.
     */
    public InitResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
