/* Stand-in for the Hyphenate chat SDK's EMClient (stubs/, in-memory replacement): this device's one client, with
 * at most one account signed in. Its sign-in is plain: no passwords are checked. */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

public class EMClient {
    /** The error code for an empty or missing name or password. */
    public static final int INVALID_USER_OR_PASSWORD = 101;

    /** ChatServer.reset replaces it. */
    static volatile EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager(this);
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /** Nothing to set up: the options (app key, auto-login, push) change nothing in this replacement. */
    public void init(Context context, EMOptions options) {
    }

    /**
     * Any non-empty name and password sign in (in place of whoever was signed in); an empty or null one is refused
     * with INVALID_USER_OR_PASSWORD, "invalid user or password". The account's waiting messages then arrive on the
     * chat service's thread.
     */
    public void login(String name, String password, EMCallBack callback) {
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(INVALID_USER_OR_PASSWORD, "invalid user or password");
            return;
        }
        currentUser = name;
        // The callback runs at once on the caller's thread, where the SDK calls back later from
        // its own thread.
        callback.onSuccess();
        ChatServer.post(chatManager::deliverPending);
    }

    /** Does nothing: this device is every account's only one. */
    public void kickAllDevices(String name, String password) {
    }

    /** Signs out (with unbindToken, also unbinding the push token from the account); the local store is kept. */
    public void logout(boolean unbindToken, EMCallBack callback) {
        String user = currentUser;
        if (unbindToken && user != null) {
            ChatServer.setPushToken(user, null);
        }
        currentUser = null;
        // As with login, the callback runs at once on the caller's thread, not later from an SDK
        // thread.
        callback.onSuccess();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Whether an account is signed in. */
    public boolean isLoggedInBefore() {
        // Nothing is kept across a restart, so unlike the SDK this is false in each new process
        // until login succeeds.
        return currentUser != null;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    /** Binds this device's Huawei push token to the signed-in account; with nobody signed in it is dropped. */
    public void sendHMSPushTokenToServer(String token) {
        String user = currentUser;
        if (user != null) {
            ChatServer.setPushToken(user, token);
        }
    }
}
