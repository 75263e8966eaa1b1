/*
 * Singleton joining the app to its channel plugin. init must come first: it reads the
 * configuration and creates the plugin by class name, and the other methods use mPlugin without a
 * null check. The app's activities report onCreate, onResume and onDestroy, from which it tracks
 * the top activity and keeps one optional hook per activity. payOrder remembers the listener so
 * that the plugin's later onChannelPayed reaches it.
 */
package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ct108.plugin.callback.TcySDKListener;
import com.uc108.mobile.gamecenter.R;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Loads the channel plugin named by the channel configuration, hands it the app's activities and
 * reports the channel's results.
 */
public class TcyPlugin {

    private static TcyPlugin sInstance;

    private PluginProtocol mPlugin;
    private ConfigInfo mConfigInfo;
    private String mPluginActivityClass;
    /**
     * The plugin's activity initialisation runs once per process, for the first activity created.
     */
    private boolean mInitInActivity;
    /**
     * The last activity created or resumed. It is cleared only when that same activity is
     * destroyed, so it is null before the first activity and after the top one is destroyed.
     */
    private Activity mTopActivity;
    private final Map<Activity, IPluginActivity> mPluginActivities = new HashMap<>();
    /**
     * Holds only the listener of the latest payOrder; a new call replaces it.
     */
    private TcySDKListener mPayListener;

    public static synchronized TcyPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new TcyPlugin();
        }
        return sInstance;
    }

    public void init(Context context) {
        mConfigInfo = new ConfigInfo(context);
        mPluginActivityClass = context.getString(R.string.channel_plugin_activity);
        try {
            // Needs a public no-argument constructor. Any failure, including a class that is not a
            // PluginProtocol, becomes an IllegalStateException, so a wrong channel setting fails
            // at start.
            mPlugin = (PluginProtocol) Class.forName(context.getString(R.string.channel_plugin)).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("channel plugin not found", e);
        }
        mPlugin.pluginContext = mConfigInfo;
        mPlugin.InitInApplication(context);
    }

    public PluginProtocol getPlugin() {
        return mPlugin;
    }

    Activity getTopActivity() {
        return mTopActivity;
    }

    public void onCreate(Activity activity) {
        mTopActivity = activity;
        if (!mInitInActivity) {
            mInitInActivity = true;
            mPlugin.InitInActivity(activity, mConfigInfo);
        }
        // An empty class name means the channel has no activity hook.
        if (!TextUtils.isEmpty(mPluginActivityClass)) {
            try {
                // Each activity gets its own hook instance, built through the constructor that
                // takes an Activity.
                IPluginActivity pluginActivity = (IPluginActivity) Class.forName(mPluginActivityClass)
                        .getConstructor(Activity.class).newInstance(activity);
                mPluginActivities.put(activity, pluginActivity);
                pluginActivity.onCreate();
            } catch (Exception e) {
                throw new IllegalStateException("channel activity hook not found", e);
            }
        }
    }

    public void onResume(Activity activity) {
        mTopActivity = activity;
        IPluginActivity pluginActivity = mPluginActivities.get(activity);
        if (pluginActivity != null) {
            pluginActivity.onResume();
        }
    }

    public void onDestroy(Activity activity) {
        IPluginActivity pluginActivity = mPluginActivities.remove(activity);
        if (pluginActivity != null) {
            pluginActivity.onDestroy();
        }
        // Cleared only if the destroyed activity is the top one, since a newer activity may
        // already have been resumed.
        if (mTopActivity == activity) {
            mTopActivity = null;
        }
    }

    /**
     * Pays an order through the channel; the result reaches the listener through onChannelPayed.
     */
    public void payOrder(Hashtable<String, String> info, TcySDKListener listener) {
        mPayListener = listener;
        mPlugin.OnPayOrder(info);
    }

    public void onChannelPayed(int code, String message, Hashtable<String, String> data) {
        // A result that arrives with no listener is dropped. The listener stays set, so a later
        // result reaches it too.
        if (mPayListener != null) {
            mPayListener.onCallback(code, message, data);
        }
    }
}
