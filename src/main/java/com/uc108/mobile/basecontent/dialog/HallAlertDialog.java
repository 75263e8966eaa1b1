/*
 * Builds a modal alert from an inflated layout with a title, a description area and a
 * negative/positive button pair, at least 80% as wide as the screen's shorter side. Every
 * constructor ends in initDialog, which finds those views, wires both buttons to a plain dismiss
 * and installs the layout as the dialog content; a false "normal" flag instead gives a bg_dialog
 * background, a padded description and no button row. The nested Builder stores texts, listeners,
 * a custom view and flags, and only create applies them, replacing the default button handlers and
 * visibility on a newly built dialog. Outside touches go first to HallDialog's handling and then
 * to the listener the Builder passed in.
 */
package com.uc108.mobile.basecontent.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.mobile.basecontent.R;
import com.uc108.mobile.basecontent.widget.CancelButton;
import com.uc108.mobile.basecontent.widget.ConfirmButton;

/**
 * 重要提示对话框（可以自定义）
 *
 */
public class HallAlertDialog extends HallDialog {

    /**
     * Fraction of the shorter screen side used both as the content's minimum width and as the
     * description container's width; on a 1080x1920 screen that is 1080 * 0.8 = 864 px.
     */
    private final static double DIALOG_MINUM_WIDTH_PERCENT = 0.8;

    protected TextView mTvTitle;
    protected TextView mTvDescription;
    protected CancelButton mBtnNegative;
    protected ConfirmButton mBtnPositive;
    protected LinearLayout mLlDescContainer;
    /**
     * Root of the inflated layout; every other view field is looked up inside it, and
     * Builder.create recolors it when a background is set.
     */
    protected View mContent;

    /**
     * Each dialog's own listener, given by the Builder that created it.
     */
    protected OnTouchOutsideListener mOnTouchOutsideListener;

    public interface OnTouchOutsideListener {
        public void onTouchOutside();
    }

    /**
     * A false normalFlag selects the variant with the bg_dialog background and the button row
     * hidden, as handled in initDialog.
     */
    public HallAlertDialog(Context context, boolean normalFlag) {
        super(context, R.style.progress_dialog_theme);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog, null);
        initDialog(normalFlag, view);
    }

    public HallAlertDialog(Context context) {
        super(context, R.style.progress_dialog_theme);
        initDialog();
    }

    /**
     * The supplied view must contain btn_positive, btn_negative and tv_title, because initDialog
     * casts and uses them directly.
     */
    public HallAlertDialog(Context context, View view) {
        super(context, R.style.progress_dialog_theme);
        initDialog(true, view);
    }

    public HallAlertDialog(Context context, boolean isNomal, View view) {
        super(context, R.style.progress_dialog_theme);
        initDialog(isNomal, view);
    }

    public HallAlertDialog(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    /**
     * The cancelable flag and cancel listener are set before initDialog, which leaves them
     * untouched.
     */
    public HallAlertDialog(Context context, int theme, boolean cancelable,
                           DialogInterface.OnCancelListener listener) {
        super(context, theme);
        setCancelable(cancelable);
        setOnCancelListener(listener);
        initDialog();
    }

    public View getContentView() {
        return mContent;
    }

    private void initDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog, null);
        initDialog(true, view);
    }

    private void initDialog(boolean isNormal, View view) {
        // Taking the smaller display dimension keeps the computed width the same in portrait and
        // landscape.
        double width = Math.min(getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels);
        mContent = view;
        mContent.setMinimumWidth((int) (width * DIALOG_MINUM_WIDTH_PERCENT));
        mBtnPositive = (ConfirmButton) mContent.findViewById(R.id.btn_positive);
        // Default handler that only dismisses; Builder.create replaces it only when a listener was
        // given, otherwise it stays.
        mBtnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mBtnNegative = (CancelButton) mContent.findViewById(R.id.btn_negative);
        mBtnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mTvTitle = (TextView) mContent.findViewById(R.id.tv_title);
        mTvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        mTvDescription = (TextView) mContent.findViewById(R.id.tv_description);

        mLlDescContainer = (LinearLayout) mContent.findViewById(R.id.ll_descriptionContainer);
        if (mLlDescContainer != null) {
            // A fixed width equal to the content's minimum width makes description text wrap at
            // that width instead of widening the dialog.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * DIALOG_MINUM_WIDTH_PERCENT), ViewGroup.LayoutParams.WRAP_CONTENT);
            mLlDescContainer.setLayoutParams(params); //使用layoutparams(LayoutParams)方法设置
        }
        // The non-normal variant needs ll_root, ll_btn and the description container in the
        // layout; it pads the description 22dp on each side and 10dp above and below, and removes
        // the button row.
        if (!isNormal) {
            LinearLayout mContentRoot = (LinearLayout) mContent.findViewById(R.id.ll_root);
            mContentRoot.setBackgroundResource(R.drawable.bg_dialog);
            mLlDescContainer.setPadding(PxUtils.dip2px(22), PxUtils.dip2px(10), PxUtils.dip2px(22), PxUtils.dip2px(10));
            mContent.findViewById(R.id.ll_btn).setVisibility(View.GONE);
        }
        // Wrap-content sizing here; the minimum width set earlier keeps the dialog from shrinking
        // below 80% of the shorter side.
        setContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null or empty text hides the title with GONE, so it takes no space in the layout.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }

    }

    public void setDescription(CharSequence description) {
        // Same rule as the title: null or empty hides the description entirely.
        if (!TextUtils.isEmpty(description)) {
            mTvDescription.setText(description);
            mTvDescription.setVisibility(View.VISIBLE);
        } else {
            mTvDescription.setVisibility(View.GONE);
        }
    }

    public void setDescriptionGrivity(int gravity) {
        mTvDescription.setGravity(gravity);
    }

    /**
     * Holds settings until create; each create call inflates and configures a new dialog from the
     * current values, so one Builder can produce several dialogs.
     */
    public static class Builder {
        protected Context mContext;

        protected CharSequence mTitle;

        protected CharSequence mDescription;

        protected CharSequence mPositionButtonText;

        protected CharSequence mNegativeButtonText;

        protected DialogInterface.OnClickListener mPositionButtonListener;

        protected DialogInterface.OnClickListener mNegativeButtonListener;

        protected DialogInterface.OnDismissListener mOnDismissListener;

        protected DialogInterface.OnCancelListener mOnCancelListener;
        protected View mContentView;
        /**
         * Applied by create to every dialog, so the description is centered unless changed.
         */
        protected int mGravity = Gravity.CENTER;
        protected boolean autoDismiss = true;//默认，点击确认以后会自动把dialog收起来
        protected boolean mCancelable = true; // 默认点击返回键取消dialog
        /**
         * -1 keeps the layout's own background; any other value is used as a color, not a drawable
         * resource id.
         */
        protected int background = -1;
        protected OnTouchOutsideListener mOnTouchOutsideListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelable(boolean flag) {
            mCancelable = flag;
            return this;
        }

        public Builder setOncancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        /**
         * Sets only the listener; unless text is set through another overload, the positive button
         * is still hidden at create.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.mPositionButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // The string is resolved immediately with the Builder's context.
            mPositionButtonText = mContext.getString(textId);
            this.mPositionButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositionButtonText = text;
            this.mPositionButtonListener = listener;
            return this;
        }

        /**
         * Sets only the listener; without text the negative button is hidden at create.
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Applied at create() to that dialog only.
         */
        public Builder setOutsideListener(OnTouchOutsideListener listener) {
            mOnTouchOutsideListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeButtonText = mContext.getString(textId);
            this.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeButtonText = text;
            this.mNegativeButtonListener = listener;
            return this;
        }

        /**
         * When false, a button with a Builder listener leaves the dialog open after its click; a
         * button with no listener still dismisses through initDialog's default handler.
         */
        public Builder setDialogAutoDismiss(boolean autoDismiss) {

            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.mTitle = mContext.getString(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.mTitle = title;
            return this;
        }

        public Builder setContentView(View view) {
            this.mContentView = view;
            return this;
        }

        public Builder setDescription(int descId) {
            this.mDescription = mContext.getString(descId);
            return this;
        }


        public Builder setDescriptionGravity(int gravity) {
            this.mGravity = gravity;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.mDescription = description;
            return this;
        }

        public Builder setBackground(int background) {
            this.background = background;
            return this;
        }


        public HallAlertDialog create() {
            return create(true);
        }

        /**
         * Uses the default layout_dialog layout.
         */
        public HallAlertDialog create(boolean isNormalFlag) {
            return create(isNormalFlag, R.layout.layout_dialog);
        }

        /**
         * The given layout must provide the view ids that initDialog looks up without checks.
         */
        public HallAlertDialog create(boolean isNomal, int layoutId) {

            View view = LayoutInflater.from(mContext).inflate(layoutId, null);
            final HallAlertDialog dialog = new HallAlertDialog(mContext, isNomal, view);
            dialog.setCancelable(mCancelable);
            // Outside-touch cancellation follows the same flag, so a non-cancelable dialog also
            // ignores outside taps as a cancel.
            dialog.setCanceledOnTouchOutside(mCancelable);
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            dialog.mOnTouchOutsideListener = mOnTouchOutsideListener;


            // Text alone decides visibility: a listener with empty text still leaves the button
            // hidden.
            if (!TextUtils.isEmpty(mNegativeButtonText)) {
                dialog.mBtnNegative.setText(mNegativeButtonText);
                dialog.mBtnNegative.setVisibility(View.VISIBLE);
            } else {
                dialog.mBtnNegative.setVisibility(View.GONE);
            }
            if (mNegativeButtonListener != null) {
                dialog.mBtnNegative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Dismiss runs before the caller's listener, so the dialog is already
                        // closing when the listener gets it along with the button constant.
                        if (autoDismiss) {
                            dialog.dismiss();
                        }
                        mNegativeButtonListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            if (!TextUtils.isEmpty(mPositionButtonText)) {
                dialog.mBtnPositive.setText(mPositionButtonText);
                dialog.mBtnPositive.setVisibility(View.VISIBLE);
            } else {
                dialog.mBtnPositive.setVisibility(View.GONE);
            }
            if (mPositionButtonListener != null) {
                dialog.mBtnPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (autoDismiss) {
                            dialog.dismiss();
                        }
                        mPositionButtonListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            // The custom view replaces everything the layout put in the description container. If
            // the layout has no such container, the view is not shown. A view still in a dialog
            // this Builder created before is moved into this one.
            if (mContentView != null && dialog.mLlDescContainer != null) {
                dialog.mLlDescContainer.removeAllViews();
                if (mContentView.getParent() != null) {
                    ((ViewGroup) mContentView.getParent()).removeView(mContentView);
                }
                dialog.mLlDescContainer.addView(mContentView);
            }

            // The color is set on the content root and replaces whatever background the layout or
            // the non-normal branch gave it.
            if (background != -1) {
                dialog.mContent.setBackgroundColor(background);
            }
            // With no title, the divider under it is hidden too; layouts without a title_divider
            // are skipped by the null check.
            if (TextUtils.isEmpty(mTitle)) {
                View place = dialog.findViewById(R.id.title_divider);
                if (place != null) {
                    place.setVisibility(View.GONE);
                }

            }
            // Both setters choose visibility from emptiness, so a Builder with no title or
            // description yields a dialog with those views GONE.
            dialog.setTitle(mTitle);
            dialog.setDescription(mDescription);
            dialog.setDescriptionGrivity(mGravity);

            return dialog;
        }

        /**
         * Always builds the normal variant with the default layout; for the other variants, call
         * create with arguments and then show.
         */
        public HallAlertDialog show() {
            HallAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * The dialog's listener runs after the base handling.
     */
    @Override
    protected void onTouchOutside() {
        super.onTouchOutside();
        // The listener is optional; it is null unless the Builder's setOutsideListener was called
        // before create.
        if (mOnTouchOutsideListener != null) {
            mOnTouchOutsideListener.onTouchOutside();
        }
    }
}
