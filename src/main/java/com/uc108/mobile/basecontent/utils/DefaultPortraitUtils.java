package com.uc108.mobile.basecontent.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.ct108.tcysdk.data.struct.PortraitData;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.basecontent.R;

/**
 * Loads a user's portrait, or the default portrait for the user's sex when the user has none.
 * Sex: 0 male, 1 female, anything else unknown.
 */
public class DefaultPortraitUtils {

    public static final int SEX_MALE = 0;
    public static final int SEX_FEMALE = 1;

    /**
     * @return url, or the default portrait's URI for that sex when url is empty
     */
    public static String portraitUrl(String url, int sex) {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        int res = sex == SEX_MALE ? R.drawable.default_portrait_male
                : sex == SEX_FEMALE ? R.drawable.default_portrait_female : R.drawable.default_portrait;
        return "res://" + CtGlobalDataCenter.applicationContext.getPackageName() + "/" + res;
    }

    public static void loadPortrait(PortraitAndFrameView view, String url, String headFrameUrl, int sex) {
        view.loadPortrait(portraitUrl(url, sex), headFrameUrl);
    }

    public static void loadPortrait(PortraitAndFrameView view, PortraitData portraitData, int sex) {
        if (portraitData == null) {
            portraitData = new PortraitData();
        }
        loadPortrait(view, portraitData.portraiturl, portraitData.headframeUrl, sex);
    }

    public static void loadPortrait(CtSimpleDraweView view, String url, int sex) {
        HallImageLoader.getInstance().loadImage(view, Uri.parse(portraitUrl(url, sex)), true, null);
    }

    public static void loadPortrait(CtSimpleDraweView view, PortraitData portraitData, int sex) {
        loadPortrait(view, portraitData == null ? null : portraitData.portraiturl, sex);
    }
}
