/*
 * The answer to a channel's exit prompt in waitingForExit; ExitCallback.exit calls onConfirm.
 */
package com.ct108.plugin.callback;

public interface LogoutCallback {

    void onConfirm();

    void onCancel();
}
