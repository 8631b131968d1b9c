/* Stand-in for the Hyphenate chat SDK's EMCursorResult (stubs/, in-memory replacement): one page from the server. */
package com.hyphenate.chat;

import java.util.List;

/**
 * Lacks the SDK's getCursor.
 */
public class EMCursorResult<T> {
    private final List<T> data;

    EMCursorResult(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }
}
