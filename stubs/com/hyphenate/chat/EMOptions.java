/* Stand-in for the Hyphenate chat SDK's EMOptions (stubs/, in-memory replacement): the client's settings. */
package com.hyphenate.chat;

import com.hyphenate.push.EMPushConfig;

/**
 * Keeps only the app key, auto-login and push config, while the SDK's class has many more
 * settings.
 */
public class EMOptions {
    private String appKey;
    private boolean autoLogin = true;
    private EMPushConfig pushConfig;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public EMPushConfig getPushConfig() {
        return pushConfig;
    }

    public void setPushConfig(EMPushConfig pushConfig) {
        this.pushConfig = pushConfig;
    }
}
