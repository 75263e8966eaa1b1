// Stand-in for the share SDK's client checks (see CtShareSDK): asks the package manager.
package com.uc108.mobile.ctsharesdk.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isQQClientAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
