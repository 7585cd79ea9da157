// Stand-in for the Facebook SDK share (not served here): no share ever succeeds, so no result is made.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private Result() {
        }
    }
}
