/*
 * Extends EMMessage with a caller-supplied uuid so that its map form carries that id. toMap first
 * puts uuid, or an empty string when it is unset, then adds every entry from
 * MessageMapperKt.messageToMap.
 */
package com.brarato.yxr_im;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.adapter.message.EMAMessage;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class TrackedMessage extends EMMessage {
    private String uuid;

    public TrackedMessage(EMAMessage message) {
        super(message);
    }

    public final void setUuid(String value) {
        this.uuid = value;
    }

    public final HashMap<String, Object> toMap() {
        HashMap backing = MapsKt.hashMapOf(TuplesKt.to("uuid", this.uuid == null ? "" : this.uuid));
        backing.putAll(MessageMapperKt.messageToMap(this));
        return backing;
    }
}
