/* Stand-in for the Hyphenate chat SDK's EMACustomMessageBody (stubs/, in-memory replacement). */
package com.hyphenate.chat.adapter.message;

import java.util.HashMap;
import java.util.Map;

public class EMACustomMessageBody extends EMAMessageBody {
    private final String event;
    private Map<String, String> params = new HashMap<>();

    public EMACustomMessageBody(String event) {
        this.event = event;
    }

    public String event() {
        return event;
    }

    /** Like the SDK's native body, the params are never null: null keeps none. */
    public void setParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
