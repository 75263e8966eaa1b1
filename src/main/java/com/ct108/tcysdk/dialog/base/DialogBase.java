/*
 * Subclasses look up views through findViewById against a parent view they pass in, and each
 * decides how backToLastDialog returns.
 */
package com.ct108.tcysdk.dialog.base;

import android.view.View;

/**
 * Base of the SDK's overlay dialogs drawn inside a screen's own layout.
 */
public abstract class DialogBase {

    protected View findViewById(View parent, int id) {
        return parent.findViewById(id);
    }

    /** Returns to the dialog shown before this one. */
    public abstract void backToLastDialog();
}
