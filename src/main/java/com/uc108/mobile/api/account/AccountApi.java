/*
 * Declares what other modules may ask of the account module: the real-name prompt's config and the
 * real-name check, sign-in state and the sign-in form. Server results come back through the two
 * listener interfaces, not as return values.
 */
package com.uc108.mobile.api.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.HashMap;

/**
 * The account module's calls for other modules (implemented by accountmodule.AccountApiImpl).
 */
public interface AccountApi {

    /** Told whether the real-name prompt is on for the scene, and whether it is forced. */
    interface RealNameConfigListener {
        /**
         * Called with the config once it is known; onerror is called instead when it could not be
         * obtained.
         */
        void onresult(boolean isOpen, boolean isForce);

        void onerror();
    }

    interface CardIDTrueNameListener {
        /**
         * As cardIDTrueName states, code 0 means verified; msg and extra come with the result.
         */
        void onRealNameCompleted(int code, String msg, HashMap<String, Object> extra);
    }

    /** The server's real-name prompt config for a scene (2: top-up). */
    void obtainRealNameConfig(int scene, RealNameConfigListener listener);

    /** The real-name dialog for the signed-in user (not yet shown). */
    Dialog showIdcardAuthorDialog(Activity activity, boolean fromPay, boolean isForce);

    /** Verifies the signed-in user's real name and ID number with the account server; code 0 is verified. */
    void cardIDTrueName(String name, String idCard, CardIDTrueNameListener listener);

    /** Whether a user is signed in. */
    boolean isLogined();

    /** Opens the sign-in form. */
    void openLoginActivity(Context context, boolean isLogout);

    /** true: the user signs out on purpose (the account is signed out); false: clears the flag. */
    void setLoginOutFlag(boolean isLoginOut);
}
