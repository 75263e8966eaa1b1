/*
 * Declares what a channel plugin provides: initialisation, account actions, payment, exit and
 * extras. Every channel must implement the abstract methods. The optional ones do nothing by
 * default, and isAccountInfoCompleted reports true, so a channel without that feature never asks
 * for completion. TcyPlugin creates the plugin through its no-argument constructor, sets
 * pluginContext and then calls InitInApplication; InitInActivity follows with the first activity.
 */
package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;

import com.ct108.plugin.callback.LogoutCallback;

import java.util.Hashtable;

/**
 * The base every channel plugin extends. TcyPlugin creates the channel's plugin by name and gives
 * it the channel configuration as its plugin context.
 */
public abstract class PluginProtocol {

    public interface RealNameRegisterCallback {
        void onResult(int code, String message);
    }

    public interface AntiQueryCallback {
        void onResult(int code, String message);
    }

    /**
     * Set by TcyPlugin.init before InitInApplication, so it is available there.
     */
    protected ConfigInfo pluginContext;

    /**
     * TcyPlugin calls this once per process, from the first activity's onCreate.
     */
    public abstract void InitInActivity(Context context, ConfigInfo info);

    public abstract void InitInStartActivity(Activity context, ConfigInfo info);

    public void InitInApplication(Context context) {
    }

    public abstract String getUserId();

    public abstract String getUserName();

    public abstract boolean isLogined();

    public abstract void login();

    public abstract void logout();

    public abstract void waitingForExit(LogoutCallback callback);

    public abstract void accountSwitch();

    public abstract void destroy();

    public abstract void moreGame();

    public abstract String getSessionID();

    public abstract boolean isMusicEnabled();

    /**
     * The result comes back through TcyPlugin.onChannelPayed, which hands it to the listener given
     * to payOrder.
     */
    public abstract void OnPayOrder(Hashtable<String, String> info);

    public abstract void modifyName();

    public abstract void enterPlatform();

    public void modifyPassword() {
    }

    public void modifyNickName() {
    }

    public void openMobileLogin() {
    }

    public void realNameRegister(RealNameRegisterCallback callback) {
    }

    public boolean isAccountInfoCompleted() {
        return true;
    }

    public void completeAccountInfo() {
    }

    public void antiAddictionQuery(AntiQueryCallback callback) {
    }

    public void bindunbindPhone() {
    }

    public void unbindPhone() {
    }

    public void modifySex() {
    }

    public void modifyMobileLogin() {
    }

    public void silentLogin() {
    }
}
