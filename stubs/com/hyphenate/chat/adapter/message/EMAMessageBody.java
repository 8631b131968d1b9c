/* Stand-in for the Hyphenate chat SDK's EMAMessageBody (stubs/, in-memory replacement): the content of a message. */
package com.hyphenate.chat.adapter.message;

public abstract class EMAMessageBody {
}
