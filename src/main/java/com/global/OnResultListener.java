package com.global;

/**
 * Told once an asynchronous step (the Facebook sign-in) has finished.
 */
public interface OnResultListener {
    void handle(boolean success);
}
