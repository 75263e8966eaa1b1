/*
 * Shows a three-column grid of happy-coin top-up amounts, lets the user pick one and hands the
 * picked money, coin count and the server's setting version and tag to a separate pay-way screen.
 * On create it shows nine built-in amounts, then asks the server for the real amounts, the coin
 * balance and the real-name configuration. All of these share one Handler that carries the
 * 20-second settings timeout and the deferred selection reset. The CheckMoneyChangedListener is
 * the one place that updates the pay button, the hint text and the money and happyCoin fields that
 * checkCanCreateOrder reads. A result with REQUESTCODE_PAY_FOR_HAPPYCOIN, and every resume after
 * the first, fetch the settings again without a progress dialog.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.profile.ProfileManager;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.account.AccountApi;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.basecontent.widget.SpecialDialog;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.bean.HappyCoinPaySettingItem;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.HappyCoinRecyclerAdapter;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.PaySettingsAdapter;
import com.uc108.mobile.gamecenter.profilemodule.utils.CommonUtilsInProfile;
import com.uc108.mobile.gamecenter.profilemodule.utils.ProfileConfigUtils;
import com.uc108.mobile.gamecenter.profilemodule.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HappyCoinPayActivity extends BaseActivity {

    private final String mytag = HappyCoinPayActivity.class.getSimpleName();
    /**
     * Request code matched in onActivityResult; when it matches, the selection is cleared and both
     * settings and balance are fetched again.
     */
    public static final int REQUESTCODE_PAY_FOR_HAPPYCOIN = 1208;
    private RecyclerView mRecycleView;
    private HappyCoinRecyclerAdapter mRecycleAdapter;
    /**
     * Last selection written by the listener; zero means nothing is picked, and
     * checkCanCreateOrder then does nothing.
     */
    private int money;
    private double happyCoin;
    /**
     * Makes the first onResume skip the settings request, since onCreate has just sent one with a
     * progress dialog.
     */
    private boolean isFirstIn = true;
    private TextView mTextViewHappyCoin;
    /**
     * Set by the timeout runnable so that the next error callback is dropped quietly; the timeout
     * toast has already been shown.
     */
    private boolean isFinishRequest = false;
    private static final String TITLE = "我的欢乐币";
    private TextView mTextViewTitle;
    /**
     * Version and tag come from the last successful settings response and are passed to the
     * pay-way screen; until then they stay 0 and null.
     */
    private long mSettingVersion;
    private String mSettingTag;
    private boolean mIsForce = false;
    /**
     * Set when leaving by back; showIdcardAuthorDialog returns null once it is true.
     */
    private boolean isFinished = false;
    /**
     * Caps the server list at nine entries, the same count as the built-in defaults.
     */
    private static final int MAX_ITEM_NUM = 9;

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_plat_pay);
        // initUI must run first, because it creates the adapter that showDefaultDatas fills.
        initUI();
        showDefaultDatas();
        // Only this call shows a progress dialog and arms the timeout; later refreshes run
        // silently.
        getPaySettings(true);
        getHappyCoin();
        idCardAuthor();
    }

    /**
     * 点击返回键
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_stay,
                R.anim.activity_finsh);
        isFinished = true;
    }

    /**
     * 去掉数值末尾的 ".0"
     */
    private String getShowText(double happyCoin) {
        // Relies on Java's double-to-string form: 6.0 becomes "6", 6.5 stays "6.5", and 1.0E7
        // keeps its exponent form because it does not end in ".0".
        String showText = "" + happyCoin;
        if (showText.endsWith(".0")) {
            return showText.substring(0, showText.length() - 2);
        }
        return showText;
    }

    /**
     * Placeholder amounts shown until server data arrives; renderPaySettings replaces them and
     * hides the overlay view made visible here.
     */
    private void showDefaultDatas() {
        List<HappyCoinPaySettingItem> tmplist = new ArrayList<>();
        tmplist.add(new HappyCoinPaySettingItem(6));
        tmplist.add(new HappyCoinPaySettingItem(12));
        tmplist.add(new HappyCoinPaySettingItem(18));
        tmplist.add(new HappyCoinPaySettingItem(30));
        tmplist.add(new HappyCoinPaySettingItem(50));
        tmplist.add(new HappyCoinPaySettingItem(98));
        tmplist.add(new HappyCoinPaySettingItem(108));
        tmplist.add(new HappyCoinPaySettingItem(158));
        tmplist.add(new HappyCoinPaySettingItem(198));
        mRecycleAdapter.setData(tmplist, false);
        findViewById(R.id.view).setVisibility(View.VISIBLE);
    }

    private void initUI() {
        ((TextView) findViewById(R.id.textview_tongbaoshuoming)).setText(R.string.happycoin_instruction);
        ((TextView) findViewById(R.id.textview_tongbaoshuoming1)).setText(R.string.happycoin_instruction1);
        ((TextView) findViewById(R.id.textview_tongbaoshuoming2)).setText(R.string.happycoin_instruction2);
        ((TextView) findViewById(R.id.textview_tongbaoshuoming3)).setText(R.string.happycoin_instruction4);
        ((TextView) findViewById(R.id.textview_tongbaoshuoming4)).setText(R.string.happycoin_instruction5);
        ((TextView) findViewById(R.id.textview_tongbaoshuoming5)).setVisibility(View.GONE);
        findViewById(R.id.empty_happycoin).setVisibility(View.VISIBLE);
        findViewById(R.id.empty_tongbao).setVisibility(View.GONE);
        findViewById(R.id.ibtn_back).setOnClickListener(backClickListener);
        findViewById(R.id.ll_back).setOnClickListener(backClickListener);
        mRecycleView = (RecyclerView) findViewById(R.id.recycleview);
        // Three columns, so the nine-item cap fills exactly three rows.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        mRecycleAdapter = new HappyCoinRecyclerAdapter(this);
        mRecycleView.setLayoutManager(manager);
        manager.setOrientation(LinearLayout.VERTICAL);
        mRecycleView.setAdapter(mRecycleAdapter);
        mRecycleView.addItemDecoration(new SpaceItemDecoration(CommonUtilsInProfile.getSpace(this)));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        // Grid selections reach the activity only through this listener, which records money and
        // coins and restyles the pay button.
        mRecycleAdapter.setListener(listener);
        findViewById(R.id.button_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCanCreateOrder();
            }
        });
        mTextViewHappyCoin = (TextView) findViewById(R.id.textview_mymoney_number);
        mTextViewTitle = (TextView) findViewById(R.id.textview_title_mymoney);
        mTextViewTitle.setText(TITLE);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.activity_stay,
                    R.anim.activity_finsh);
            isFinished = true;
        }
    };

    /**
     * With nothing picked (money 0) the click does nothing.
     */
    private void checkCanCreateOrder() {
        if (money > 0) {
            EventUtil.onEvent("me.happycoin.recharge.pay.click");
            UIHelper.showHappyCoinPaywayActivity(mContext, money, happyCoin, mSettingVersion, mSettingTag);
            // The selection is cleared 800 ms later instead of at once. Any stopHandler call
            // before then, for example from a settings result, also removes this pending reset.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.notifyChanged(0, 0);
                    mRecycleAdapter.reset();
                }
            }, 800);
        }
    }

    private void stopHandler() {
        mHandler.removeCallbacks(mRunnable);
        // removeCallbacksAndMessages(null) clears every pending runnable on mHandler, including
        // the deferred selection reset, not only the timeout.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * showProgress is true only from onCreate. Resume and activity-result refreshes show no
     * progress dialog and no timeout.
     */
    private void getPaySettings(boolean showProgress) {
        if (showProgress) {
            mContext.showProgressDialog(getString(R.string.loading),
                    false);
            mHandler.postDelayed(mRunnable, 20 * 1000);// 超时解析
        }
        ProfileRequestManager.getHappyCoinPaySettings(new ProfileRequestManager.GetHappyCoinListener() {

            @Override
            public void onResult(boolean succeed, String reason, List<HappyCoinPaySettingItem> datas, long settingVersion, String settingTag) {
                // A result that arrives after the timeout still renders and clears
                // isFinishRequest; only the error path consults it.
                stopHandler();
                isFinishRequest = false;
                LogUtil.d("thm" + " getHappyCoinSettings onResult");
                dismissProgressDialog();
                // A successful call with a null list is treated like a failure and shows the
                // network error toast.
                if (succeed && datas != null) {
                    renderPaySettings(datas, settingVersion, settingTag);
                } else {
                    showErrorToast();
                }
            }

            @Override
            public void onError() {
                LogUtil.d("thm" + " getTongbaoPaySettings onError");
                showError();
            }
        }, getRequestTag());
    }

    /**
     * After a timeout the first error is dropped and the flag cleared, so only the timeout toast
     * appears. Without a timeout the progress dialog is dismissed and an error toast is shown.
     */
    private void showError() {
        stopHandler();
        if (isFinishRequest) {
            isFinishRequest = false;
            return;
        }
        dismissProgressDialog();
        showErrorToast();
    }

    private void renderPaySettings(List<HappyCoinPaySettingItem> datas, long settingVersion, String settingTag) {
        List<HappyCoinPaySettingItem> tmplist = new ArrayList<HappyCoinPaySettingItem>();
        // For example, 12 server items keep the first 9, and 4 items keep all 4.
        int reqCount = Math.min(MAX_ITEM_NUM, datas.size());
        for (int i = 0; i < reqCount; i++) {
            tmplist.add(datas.get(i));
        }
        mSettingVersion = settingVersion;
        mSettingTag = settingTag;
        mRecycleAdapter.setData(tmplist, true);
        // Resets the button and the stored amounts, because after a data swap the old selection no
        // longer matches the grid.
        listener.notifyChanged(0, 0);
        // Hides the overlay that showDefaultDatas made visible, now that real data is shown.
        findViewById(R.id.view).setVisibility(View.GONE);
    }

    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Fires only if no result or error arrives within 20 seconds. The request itself is
            // not cancelled, so a late result still renders.
            ToastUtils.showToastNoRepeat(R.string.pay_network_timeout_string);
            dismissProgressDialog();
            isFinishRequest = true;
        }
    };
    PaySettingsAdapter.CheckMoneyChangedListener listener = new PaySettingsAdapter.CheckMoneyChangedListener() {
        @Override
        public void notifyChanged(int money, double happyCoin) {
            // Zero gives a gray "支付" button and an empty hint. For example, 30 yuan and 300.0
            // coins give a green "支付30元" button and "获得300个欢乐币".
            if (money == 0) {
                findViewById(R.id.button_pay).setBackgroundResource(R.drawable.ic_btn_gray_fill);
                ((TextView) findViewById(R.id.button_pay)).setText("支付");
                ((TextView) findViewById(R.id.textview_get_tongbao_number)).setText("");
            } else {
                findViewById(R.id.button_pay).setBackgroundResource(R.drawable.ic_btn_green_fill);
                ((TextView) findViewById(R.id.button_pay)).setText("支付" + money + "元");
                ((TextView) findViewById(R.id.textview_get_tongbao_number)).setText("获得"
                        + getShowText(happyCoin) + "个欢乐币");
            }
            // The parameters shadow the fields, so the activity's copies are set explicitly here
            // for checkCanCreateOrder.
            HappyCoinPayActivity.this.money = money;
            HappyCoinPayActivity.this.happyCoin = happyCoin;
        }
    };

    public void onViewClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the locally cached balance for the current user at once; a successful getHappyCoin
        // response later overwrites it.
        String uid = ProfileManager.getInstance().getUserProfile().getUserId();
        mTextViewHappyCoin.setText(ProfileConfigUtils.getInstance().getHappyCoinNumberTotal(uid));
        if (!isFirstIn) {
            getPaySettings(false);
        }
        isFirstIn = false;
    }

    private void showErrorToast() {
        ToastUtils.showToastNoRepeat(getString(R.string.pay_network_error_string));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the grid selection first, then resets the button and stored amounts, and then
        // refreshes the server data.
        if (requestCode == REQUESTCODE_PAY_FOR_HAPPYCOIN) {
            mRecycleAdapter.reset();
            listener.notifyChanged(0, 0);
            getPaySettings(false);
            getHappyCoin();
        }
    }

    private void getHappyCoin() {
        ProfileRequestManager.getHappyCoin(new ProfileRequestManager.GetHappyCoinNumListener() {

            @Override
            public void onResult(boolean succeed, String happycoinNumberTatal, String happycoinNumCanGive) {
                // On failure the cached balance set in onResume stays on screen.
                if (succeed) {
                    mTextViewHappyCoin.setText(happycoinNumberTatal);
                }
            }

            @Override
            public void onError() {
                LogUtil.d("thm" + " getHappyCoin onError");
            }
        }, getRequestTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout and the deferred reset so that neither runs against the
        // destroyed activity.
        stopHandler();
    }

    /**
     * 实名认证
     */
    private void idCardAuthor() {
        // Users who are already verified get no configuration request and no dialog.
        boolean realNameAuthention = ProfileManager.getInstance().getUserProfile().isRealNameAuthention();
        if (!realNameAuthention) {
            // The true argument lets the user cancel this progress dialog, unlike the one in
            // getPaySettings.
            mContext.showProgressDialog(getString(R.string.loading), true);
            ApiManager.getAccountApi().obtainRealNameConfig(2, new AccountApi.RealNameConfigListener() {
                @Override
                public void onresult(boolean isopen, final boolean isforce) {
                    HappyCoinPayActivity.this.dismissProgressDialog();
                    if (isopen) {
                        DialogBean idcardAuthorDialog;
                        // A forced configuration uses the strong certification type, otherwise the
                        // weak one. Both build their dialog through AccountApi, passing isforce.
                        if (isforce) {
                            idcardAuthorDialog = new DialogBean(DialogBean.DialogType.INITIATIVE_CERTIFICATION_STRONG, 2, mContext, false) {

                                @Override
                                public Dialog createDialog() {
                                    return ApiManager.getAccountApi().showIdcardAuthorDialog(HappyCoinPayActivity.this, true, isforce);
                                }
                            };
                        } else {
                            idcardAuthorDialog = new DialogBean(DialogBean.DialogType.INITIATIVE_CERTIFICATION_WEEK, 5, mContext, false) {

                                @Override
                                public Dialog createDialog() {
                                    return ApiManager.getAccountApi().showIdcardAuthorDialog(HappyCoinPayActivity.this, true, isforce);
                                }
                            };
                        }
                        if (isforce) {
                            mIsForce = true;
                        } else {
                            mIsForce = false;
                        }
                        // DialogUtil decides whether the dialog is shown now; if it declines,
                        // nothing else happens here.
                        if (DialogUtil.needShowDialog(idcardAuthorDialog)) {
                            idcardAuthorDialog.showDialog();
                        }
                    }
                }

                @Override
                public void onerror() {
                    // On failure no dialog is shown, only a short network error toast.
                    HappyCoinPayActivity.this.dismissProgressDialog();
                    ToastUtils.showToast(HappyCoinPayActivity.this.getString(com.uc108.mobile.basecontent.R.string.network_error_simple), Toast.LENGTH_SHORT);
                }
            });
        }
    }


    /**
     * 实名认证弹框
     */
    private Dialog showIdcardAuthorDialog(final Activity context, final boolean isForce) {
        // Callers must handle null, which is returned after the activity has been left by back.
        if (isFinished) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_idcardauthor, null);
        ImageView igv_shutdown = (ImageView) view.findViewById(R.id.igv_shutdown);
        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        final EditText et_idcard = (EditText) view.findViewById(R.id.et_idcard);
        final TextView tv_errortips = (TextView) view.findViewById(R.id.tv_errortips);
        Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
        final ImageView igv_nameclear = (ImageView) view.findViewById(R.id.igv_nameclear);
        final ImageView igv_idcardclear = (ImageView) view.findViewById(R.id.igv_idcardclear);

        final SpecialDialog myDialog = new SpecialDialog(322, mContext);
        myDialog.setMyContent(view);
        myDialog.setCanceledOnTouchOutside(false);
        // Both fields block space input, so the empty checks on submit see the text without spaces
        // typed in.
        CommonUtils.setEditTextInhibitInputSpace(et_name);
        CommonUtils.setEditTextInhibitInputSpace(et_idcard);

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the clear icon's space in the layout while the
                // field is empty.
                if (et_name.getText().toString().length() > 0) {
                    igv_nameclear.setVisibility(View.VISIBLE);
                } else {
                    igv_nameclear.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Accepted characters come from a string resource, so changing that resource changes what
        // the ID field accepts.
        et_idcard.setKeyListener(new DigitsKeyListener() {

            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = context.getResources().getString(R.string.idcard_only_can_input).toCharArray();
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;// 18个字母 + 数字
            }
        });

        // The length filters only cap input. Submit still requires exactly 18 ID characters, so a
        // shorter ID passes the filter but fails there.
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        et_idcard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        et_idcard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_idcard.getText().toString().length() > 0) {
                    igv_idcardclear.setVisibility(View.VISIBLE);
                } else {
                    igv_idcardclear.setVisibility(View.INVISIBLE);
                }
            }
        });

        igv_idcardclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_idcard.setText("");
            }
        });

        // In forced mode, closing the dialog also finishes the host activity.
        igv_shutdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                if (isForce) {
                    context.finish();
                }
            }
        });
        igv_nameclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_name.setText("");
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the verification state again at click time; if the user is already
                // verified, the dialog closes without a request.
                boolean realNameAuthention = ProfileManager.getInstance().getUserProfile().isRealNameAuthention();
                if (realNameAuthention) {//已认证成功
                    myDialog.dismiss();
                    return;
                }
                // Empty fields are checked before the ID length, so an empty ID gets the "cannot
                // be empty" tip, not the length error.
                if ("".equals(et_name.getText().toString())
                        || "".equals(et_idcard.getText().toString())) {
                    tv_errortips.setVisibility(View.VISIBLE);
                    tv_errortips.setText(context.getString(R.string.text_input_canot_empty));
                    return;
                }
                // For example, a 17-character ID shows the ID error tip and sends no request.
                boolean isIdcardOk = (et_idcard.getText().toString().length() == 18);
                if (!isIdcardOk) {
                    tv_errortips.setVisibility(View.VISIBLE);
                    tv_errortips.setText(context.getString(R.string.text_idcard_number_error));
                    return;
                }

                ApiManager.getAccountApi().cardIDTrueName(et_name.getText().toString(), et_idcard.getText().toString(), new AccountApi.CardIDTrueNameListener() {
                    @Override
                    public void onRealNameCompleted(int code, String msg, HashMap<String, Object> map) {
                        // Code 0 closes the dialog with a success toast. Any other code shows the
                        // server's message in the tip line and keeps the dialog open for another
                        // try.
                        if (code == 0) {
                            myDialog.dismiss();
                            ToastUtils.showToast(getString(R.string.toast_idcard_author_success), 0);
                        } else {
                            tv_errortips.setVisibility(View.VISIBLE);
                            tv_errortips.setText(msg);
                        }
                    }
                });

            }
        });

        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes a non-forced dialog. In forced mode back is consumed and outside
                // touches are disabled, so the dialog can only be left by a successful or
                // already-verified submit, or by the close icon, which also finishes the activity.
                if (!isForce && keyCode == KeyEvent.KEYCODE_BACK) {
                    myDialog.dismiss();
                    return true;
                }
                if (isForce && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return myDialog;
    }
}
