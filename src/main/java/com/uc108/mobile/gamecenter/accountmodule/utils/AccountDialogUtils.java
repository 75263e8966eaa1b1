/*
 * Builds a real-name verification dialog that collects a name and an 18-character ID number and
 * submits them through the account API. The single static method inflates the layout on whichever
 * activity is currently showing, then wires the clear icons, input limits, submit, close,
 * login-link and back-key handlers. It returns the dialog without showing it, so the caller must
 * call show(). The two flags decide how the dialog can be left: isForce hides the close icon,
 * shows the login link and swallows Back, while isFramPay brings the close icon back.
 */
package com.uc108.mobile.gamecenter.accountmodule.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.profile.ProfileManager;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.account.AccountApi;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.utils.ActivityUtils;
import com.uc108.mobile.basecontent.widget.SpecialDialog;
import com.uc108.mobile.gamecenter.accountmodule.R;

import java.util.HashMap;

public class AccountDialogUtils {

    /**
     * Returns null when no activity is showing. Otherwise it returns the configured dialog. The
     * activity argument is used only by the close icon, which finishes it when both flags are set.
     */
    public static Dialog showIdcardAuthorDialog(final Activity activity, final boolean isFramPay, final boolean isForce) {

        // All inflation, string lookups and the login navigation use this foreground activity, not
        // the activity parameter, so the two may differ.
        final Activity context = ActivityUtils.getShowingActivity();
        if (context == null) {

            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_idcardauthor, null);
        final ImageView shutdownIgv = (ImageView) view.findViewById(R.id.igv_shutdown);
        final EditText nameEt = (EditText) view.findViewById(R.id.et_name);
        final EditText idcardEt = (EditText) view.findViewById(R.id.et_idcard);
        final TextView tipsTv = (TextView) view.findViewById(R.id.tv_errortips);
        Button submitBtn = (Button) view.findViewById(R.id.btn_submit);
        final ImageView nameClearIgv = (ImageView) view.findViewById(R.id.igv_nameclear);
        final ImageView idcardClearIgv = (ImageView) view.findViewById(R.id.igv_idcardclear);
        final TextView goLoginTextView = (TextView) view.findViewById(R.id.goLoginTextView);

        if (isForce) {
            shutdownIgv.setVisibility(View.INVISIBLE);
            goLoginTextView.setVisibility(View.VISIBLE);
        } else {
            shutdownIgv.setVisibility(View.VISIBLE);
            goLoginTextView.setVisibility(View.GONE);
        }

        // This runs after the isForce branch and overrides it. With isForce=true and
        // isFramPay=true, the close icon is visible and the login link hidden, yet Back stays
        // blocked because the key listener checks only isForce.
        if (isFramPay) {
            shutdownIgv.setVisibility(View.VISIBLE);
            goLoginTextView.setVisibility(View.GONE);
        }

        final SpecialDialog dialog = new SpecialDialog(270 + 52, context);
        dialog.setMyContent(view);
        // Touches outside do not cancel the dialog, so it closes only through the handlers below
        // or a successful submit.
        dialog.setCanceledOnTouchOutside(false);

        nameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift
                // as text appears and disappears.
                if (nameEt.getText().toString().length() > 0) {
                    nameClearIgv.setVisibility(View.VISIBLE);
                } else {
                    nameClearIgv.setVisibility(View.INVISIBLE);
                }
            }
        });

        idcardEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (idcardEt.getText().toString().length() > 0) {
                    idcardClearIgv.setVisibility(View.VISIBLE);
                } else {
                    idcardClearIgv.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Reporting the visible-password input type makes the keyboard a text keyboard instead of
        // the numeric pad a plain DigitsKeyListener would request. The accepted characters are
        // read from the string resource on each call.
        idcardEt.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] data = context.getResources().getString(R.string.idcard_only_can_input).toCharArray();
                return data;
            }
        });
        // setFilters replaces any filters already on the field, so the no-space filter comes after.
        nameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        // The 18-character cap matches the exact-length check in the submit handler, so only
        // shorter input can fail that check.
        idcardEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        CommonUtils.setEditTextInhibitInputSpace(nameEt);
        CommonUtils.setEditTextInhibitInputSpace(idcardEt);


        idcardClearIgv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                idcardEt.setText("");

            }
        });

        shutdownIgv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only a forced prompt opened from payment also finishes the caller's activity. In
                // every other case, closing just dismisses the dialog.
                if (isFramPay && isForce) {
                    if (activity != null) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }

            }
        });
        goLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Friend logout and the logout flag are set before the login screen opens.
                // Dismissing before finishing context keeps the dialog's window from outliving its
                // activity.
                ApiManager.getFriendApi().friendLogout(true);//进入登陆页之前要断开好友

                ApiManager.getAccountApi().setLoginOutFlag(true);

                ApiManager.getAccountApi().openLoginActivity(context, true);
                context.overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                dialog.dismiss();

                context.finish();
            }
        });

        nameClearIgv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nameEt.setText("");

            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the profile is already verified, no request is sent and the dialog simply
                // closes.
                if (ProfileManager.getInstance().getUserProfile().isRealNameAuthention()) {
                    dialog.dismiss();
                    return;
                }

                if (!"".equals(nameEt.getText().toString())
                        && !"".equals(idcardEt.getText().toString())) {

                    // The length must be exactly 18. For example, 17 characters shows the
                    // number-format error and sends nothing to the server.
                    if (idcardEt.getText().toString().length() != 18) {
                        tipsTv.setVisibility(View.VISIBLE);
                        tipsTv.setText(context.getString(R.string.text_idcard_number_error));
                    } else {
                        ApiManager.getAccountApi()
                                .cardIDTrueName(nameEt.getText().toString(),
                                        idcardEt.getText().toString(),
                                        new AccountApi.CardIDTrueNameListener() {

                                            @Override
                                            public void onRealNameCompleted(
                                                    int resultCode,
                                                    String msg,
                                                    HashMap<String, Object> data) {
                                                // A resultCode of 0 means success: the dialog closes
                                                // and a toast appears. Any other code shows the
                                                // server's msg in the tips view and leaves the
                                                // dialog open for another try.
                                                if (resultCode == 0) {
                                                    dialog.dismiss();
                                                    ToastUtils.showToast(
                                                            context.getString(R.string.toast_idcard_author_success),
                                                            Toast.LENGTH_SHORT);
                                                } else {
                                                    tipsTv.setVisibility(View.VISIBLE);
                                                    tipsTv.setText(msg);
                                                }
                                            }
                                        });
                    }
                } else {
                    // This is reached when either field is empty. The tips view is reused for all
                    // three error messages, each overwriting the last.
                    tipsTv.setVisibility(View.VISIBLE);
                    tipsTv.setText(context.getString(R.string.text_input_canot_empty));
                }

            }
        });


        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back is consumed in both modes: a non-forced dialog dismisses itself, and a
                // forced one does nothing. Returning false for other keys lets them be handled
                // normally.
                if (!isForce && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    result = true;
                } else if (isForce && keyCode == KeyEvent.KEYCODE_BACK) {
                    result = true;
                }
                return result;
            }
        });


        return dialog;
    }

}
