package com.fb.listeners;

import com.fb.Permission;

/**
 * Stand-in for the Facebook helper library's login listener.
 */
public interface OnLoginListener {

    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
