/*
 * A layout that stacks a portrait image with a larger decorative frame image, both loaded by URL
 * through HallImageLoader. When it is inflated from XML, init reads the portrait size and frame
 * visibility from styleable attributes and sizes the frame at a fixed ratio to the portrait;
 * setPortraitSize applies the same ratio at runtime. loadPortrait updates either image on its own
 * and remembers the last frame URL, and the click listener is attached only to the portrait.
 */
package com.cymevo.m.widgets.portrait;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.R;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.listener.CtControllerListener;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.PxUtils;

public class PortraitAndFrameView extends RelativeLayout {

    private CtSimpleDraweView headFrameCtSimpleDraweView;
    private CtSimpleDraweView headCtSimpleDraweView;
    /**
     * Holds the frame URL from the most recent non-null loadPortrait call, and starts as an empty
     * string.
     */
    public String lastSetHeadFrameUrl = "";
    /**
     * The frame's size relative to the portrait on each side; for example, a size of 100 gives
     * (int) 152.35294 = 152 for the frame.
     */
    private static final float HEADFRAME_THAN_PORTRAIT = 1.5235294F;

    public PortraitAndFrameView(Context context) {
        super(context);
        init(context, null);
    }

    public PortraitAndFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates the layout into this view, so the two image views can be found among its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.relativelayout_portrait_frame, this);
        headFrameCtSimpleDraweView = (CtSimpleDraweView) findViewById(R.id.headFrameCtSimpleDraweView);
        headCtSimpleDraweView = (CtSimpleDraweView) findViewById(R.id.headCtSimpleDraweView);
        // Attributes are present only when the view is inflated from XML; the code constructor
        // keeps the layout's own sizes and visibility.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PortraitAndFrameView);
            // The sizes are read as plain integers in dp, with 74 as the default, and converted to
            // pixels before they are applied.
            int portraitHeight = PxUtils.dip2px(typedArray.getInt(R.styleable.PortraitAndFrameView_ctPortraitHeight, 74));
            int portraitWidth = PxUtils.dip2px(typedArray.getInt(R.styleable.PortraitAndFrameView_ctPortraitWidth, 74));
            boolean hasHeadFrame = typedArray.getBoolean(R.styleable.PortraitAndFrameView_ctHasHeadFrame, true);

            headCtSimpleDraweView.getLayoutParams().height = portraitHeight;
            headCtSimpleDraweView.getLayoutParams().width = portraitWidth;
            headFrameCtSimpleDraweView.getLayoutParams().height = (int) (portraitHeight * HEADFRAME_THAN_PORTRAIT);
            headFrameCtSimpleDraweView.getLayoutParams().width = (int) (portraitWidth * HEADFRAME_THAN_PORTRAIT);

            if (hasHeadFrame) {
                headFrameCtSimpleDraweView.setVisibility(VISIBLE);
            } else {
                // With the attribute off, the frame is GONE and takes no space, whereas
                // setIsShowHeadFrame(false) uses INVISIBLE and keeps its space.
                headFrameCtSimpleDraweView.setVisibility(GONE);
            }
            typedArray.recycle();
        }

    }

    /**
     * 加载默认的尺寸的头像框和图像
     *
     * @param portraitMid      头像地址
     * @param headFrameMid     头像框地址
     */
    public void loadPortrait(String portraitMid, String headFrameMid, boolean isRoundAsCircle, CtControllerListener ctControllerListener) {
        // A null URL leaves that image unchanged, so a caller can update only the portrait or only
        // the frame.
        if (portraitMid != null) {
            // The round-as-circle setting is applied before loading, so the new image is drawn
            // with it.
            headCtSimpleDraweView.setRoundAsCircle(isRoundAsCircle);
            HallImageLoader.getInstance().loadImage(headCtSimpleDraweView, Uri.parse(portraitMid), true, ctControllerListener);
        }
        if (headFrameMid != null) {
            lastSetHeadFrameUrl = headFrameMid;
            HallImageLoader.getInstance().loadImage(headFrameCtSimpleDraweView, Uri.parse(headFrameMid), true, null);
        }
    }

    /**
     * 设置头像点击事件
     */
    public void setOnCilckedListener(final OnClickedListener onCilckedListener) {
        // A null listener leaves any click handler already set on the portrait in place.
        if (onCilckedListener != null) {
            headCtSimpleDraweView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (onCilckedListener != null) {
                        onCilckedListener.onClicked();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * 设置头像框是否显示
     */
    public void setIsShowHeadFrame(boolean isShowHeadFrame) {
        if (isShowHeadFrame) {
            headFrameCtSimpleDraweView.setVisibility(VISIBLE);
        } else {
            headFrameCtSimpleDraweView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置头像是否显示
     */
    public void setIsShowPortrait(boolean isShowPortrait) {
        if (isShowPortrait) {
            headCtSimpleDraweView.setVisibility(VISIBLE);
        } else {
            headCtSimpleDraweView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Defaults to a circular portrait with no load listener.
     */
    public void loadPortrait(String portraitMid, String headFrameMid) {
        loadPortrait(portraitMid, headFrameMid, true, null);
    }

    /**
     * 设置头像的尺寸大小
     *
     * @param size 尺寸大小
     */
    public void setPortraitSize(int size) {
        // Takes the size directly in pixels, unlike the XML attributes, which are converted from
        // dp.
        headCtSimpleDraweView.getLayoutParams().height = size;
        headCtSimpleDraweView.getLayoutParams().width = size;
        headFrameCtSimpleDraweView.getLayoutParams().height = (int) (size * HEADFRAME_THAN_PORTRAIT);
        headFrameCtSimpleDraweView.getLayoutParams().width = (int) (size * HEADFRAME_THAN_PORTRAIT);
    }

    /**
     * Callers subclass this and implement onClicked; only taps on the portrait, not on the frame,
     * reach it.
     */
    public abstract static class OnClickedListener {
        public abstract void onClicked();
    }
}
