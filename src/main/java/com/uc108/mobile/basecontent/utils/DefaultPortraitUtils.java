/*
 * Shows a portrait either in a portrait-and-frame view or in a bare image view. The frame
 * overloads find the inner image view, make it round, load the portrait through the bare-view
 * overload and then pass only the frame URL on to the frame view. The bare-view overload sets the
 * default for the given sex as placeholder before it starts loading.
 */
package com.uc108.mobile.basecontent.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.ct108.tcysdk.data.struct.PortraitData;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.basecontent.R;

/**
 * Loads a user's portrait, or the default portrait for the user's sex when the user has none.
 * Sex: 0 male, 1 female, anything else unknown.
 */
public class DefaultPortraitUtils {

    public static final int SEX_MALE = 0;
    public static final int SEX_FEMALE = 1;

    /** The default portrait for that sex. */
    public static int defaultPortrait(int sex) {
        // Sex 0 gives the male default, 1 gives the female default, and any other value, such as 2
        // or -1, gives the neutral one.
        return sex == SEX_MALE ? R.drawable.default_portrait_male
                : sex == SEX_FEMALE ? R.drawable.default_portrait_female : R.drawable.default_portrait;
    }

    public static void loadPortrait(PortraitAndFrameView view, String url, String headFrameUrl, int sex) {
        CtSimpleDraweView portrait = (CtSimpleDraweView) view.findViewById(com.cymevo.m.widgets.R.id.headCtSimpleDraweView);
        portrait.setRoundAsCircle(true);
        loadPortrait(portrait, url, sex);
        // Passes null in place of the portrait, which was already loaded just above; only the
        // frame URL goes on.
        view.loadPortrait(null, headFrameUrl);
    }

    public static void loadPortrait(PortraitAndFrameView view, PortraitData portraitData, int sex) {
        if (portraitData == null) {
            // A null portraitData becomes a fresh instance so that its fields can still be read.
            portraitData = new PortraitData();
        }
        loadPortrait(view, portraitData.portraiturl, portraitData.headframeUrl, sex);
    }

    /**
     * Loads url into view; the default portrait shows while it loads, and instead of an empty url.
     */
    public static void loadPortrait(CtSimpleDraweView view, String url, int sex) {
        view.getHierarchy().setPlaceholderImage(defaultPortrait(sex));
        HallImageLoader.getInstance().loadImage(view, TextUtils.isEmpty(url) ? null : Uri.parse(url), true, null);
    }

    public static void loadPortrait(CtSimpleDraweView view, PortraitData portraitData, int sex) {
        loadPortrait(view, portraitData == null ? null : portraitData.portraiturl, sex);
    }
}
