/* Stand-in for the Hyphenate chat SDK's EMPushConfig (stubs/, in-memory replacement): which push services the
 * client uses. Nothing reads it here: the Huawei token reaches the server through sendHMSPushTokenToServer. */
package com.hyphenate.push;

import android.content.Context;

public class EMPushConfig {
    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * Records nothing in this stub, unlike the SDK's builder, which turns on Huawei push in
         * the config it builds.
         */
        public Builder enableHWPush() {
            return this;
        }

        public EMPushConfig build() {
            return new EMPushConfig();
        }
    }
}
