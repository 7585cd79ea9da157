/*
 * Callback for a list request: the parsed list on success, otherwise a failure.
 */
package com.jalvedex.web;

import java.util.List;

public interface OnRequestResultListener {
    void onSuccessful(List list);

    void onFailure();
}
