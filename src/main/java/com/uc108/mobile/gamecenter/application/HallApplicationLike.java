/*
 * Runs once per process start to set up the app's shared services, and offers exit to end the
 * process. The global application context is stored first. The image loader, downloads,
 * broadcasts, plugin and statistics are set up next, and one GameNoticeReceiver is registered
 * twice. Last, the located city is saved under ProfileApiImpl's preference keys.
 */
package com.uc108.mobile.gamecenter.application;

import android.app.Application;
import android.content.IntentFilter;

import com.ct108.plugin.TcyPlugin;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.ctstatistics.CtStatisticsManager;
import com.uc108.mobile.gamecenter.download.HallBroadcastManager;
import com.uc108.mobile.gamecenter.receiver.GameNoticeReceiver;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamecenter.profilemodule.ProfileApiImpl;
import com.uc108.mobile.gamecenter.profilemodule.utils.ProfileConfigUtils;
import com.uc108.stub.location.LocationSdk;

/**
 * The app's Application: sets up what the whole app needs at launch.
 */
public class HallApplicationLike extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must stay first, because HallDbManager and AccountApiImpl read applicationContext.
        CtGlobalDataCenter.applicationContext = this;
        HallImageLoader.init(this);
        GameDownloadManager.getInstance().init(this);
        HallBroadcastManager.init(this);
        // One instance serves both registrations below, so global notice broadcasts and
        // show-dialog requests reach the same receiver.
        GameNoticeReceiver gameNoticeReceiver = new GameNoticeReceiver();
        BroadcastManager.getInstance().registerGlobalReceiver(gameNoticeReceiver, new IntentFilter(BroadcastActions.TAG_TCYNOTIFICATION));
        HallBroadcastManager.registerShowDialogReceiver(gameNoticeReceiver);
        TcyPlugin.getInstance().init(this);
        CtStatisticsManager.getInstance().init(this, false);
        ProfileConfigUtils.getInstance(); // from now on each user signed in gets their happy-coin settings
        // The located city, kept where ProfileApiImpl reads it before the home's city prompt.
        getSharedPreferences(ProfileApiImpl.PREF_LOCATION, MODE_PRIVATE).edit()
                .putString(ProfileApiImpl.KEY_SHOW_CITY, LocationSdk.getLocatedCity(this)).apply();
    }

    /**
     * Ends the app's process once its screens are closed.
     */
    public static void exit() {
        // Kills the current process by its own pid; nothing after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
