/*
 * Callback reporting whether an operation succeeded, with optional extra results.
 */
package com.jalvedex.base;

public interface OnResultListener {

    void onFinish(boolean success, Object... args);
}
