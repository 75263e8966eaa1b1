/*
 * Subclasses Button only to give layouts a distinct type; the constructor adds no behavior.
 */
package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The cancel button of the app's dialogs; its look comes from the layouts.
 */
public class CancelButton extends Button {

    public CancelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
