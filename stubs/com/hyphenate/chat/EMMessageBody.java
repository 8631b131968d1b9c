/* Stand-in for the Hyphenate chat SDK's EMMessageBody (stubs/, in-memory replacement): the content of a message. */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
