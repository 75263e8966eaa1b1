/*
 * Hides or shows the soft keyboard through InputMethodManager, using a view's window token to say
 * which window's keyboard to hide.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.widget.EditText;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard.
 */
public class AndroidInputBoard {

    /**
     * Hides the keyboard from the activity's focused view (or its window).
     */
    public static void dismissInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies the window token that the hide
            // call needs.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard that types into the field.
     */
    public static void dismissInputMethod(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Opens the keyboard for the view, which should have the focus.
     */
    public static void showInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user, and the system may
        // ignore it when the view lacks focus.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
