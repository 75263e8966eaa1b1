// Stand-in for the share SDK's result callback (see CtShareSDK).
package com.uc108.mobile.ctsharesdk.listener;

import java.util.HashMap;

public interface CtShareListener {
    void onError(int type, String info);

    void onComplete(int platform, HashMap<String, Object> data);

    void onCancel();
}
