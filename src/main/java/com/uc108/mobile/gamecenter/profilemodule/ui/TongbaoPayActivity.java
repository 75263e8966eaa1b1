/*
 * Shows a screen for buying tongbao: a three-column grid of price tiers, a pay button and the
 * user's current balance. On create it shows hard-coded tiers, then replaces them with tiers from
 * the server, refreshes the balance and, for users without real-name verification, may show a
 * verification dialog chosen by a remote config. Choosing a tier calls back into the activity,
 * which stores the amount and updates the pay button. Paying opens a pay-way screen. Returning
 * with the pay request code resets the selection and reloads both tiers and balance. A shared
 * Handler drives the 20-second request timeout and the delayed selection reset.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.uc108.gamecenter.commonutils.utils.AndroidInputBoard;
import com.uc108.gamecenter.commonutils.utils.CacheHelper;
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
import com.uc108.mobile.gamecenter.profilemodule.bean.TongbaoPaySettingItem;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.PaySettingsAdapter;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.TongbaoRecyclerAdapter;
import com.uc108.mobile.gamecenter.profilemodule.utils.CommonUtilsInProfile;
import com.uc108.mobile.gamecenter.profilemodule.utils.ProfileConfigUtils;
import com.uc108.mobile.gamecenter.profilemodule.utils.ProfileConfigUtilsWrapper;
import com.uc108.mobile.gamecenter.profilemodule.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TongbaoPayActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to know a tongbao payment flow has returned and
     * the screen must reset and refresh.
     */
    public static final int REQUESTCODE_PAY_FOR_TONGBAO = 1208;
    private final String mytag = TongbaoPayActivity.class.getSimpleName();
    private RecyclerView mRecycleView;
    private TongbaoRecyclerAdapter mRecycleAdapter;
    private static final String KEY = "paySettings";
    private ScrollView mScrollView;
    /**
     * Holds the last tier list that renderDatas received, saved under KEY.
     */
    private CacheHelper<List<TongbaoPaySettingItem>> mPaySettingCacheHelper = new CacheHelper<>();
    /**
     * Lets onResume skip its refresh on the first resume, because onCreate has already started a
     * request with a loading dialog.
     */
    private boolean isFirstIn = true;
    /**
     * Caps how many server tiers are shown; renderDatas then appends one more item, so the grid
     * holds at most nine cells.
     */
    private final static int MAX_ITEM_NUM = 8;// 接口需要获取的充值数
    //请求超时后置为true，用于忽略随后的错误回调
    private boolean isFinishRequest = false;
    /**
     * Set from the remote config in idCardAuthor; the shown code never reads it.
     */
    private boolean mIsForce = false;
    /**
     * Set when the user leaves by back; showIdcardAuthorDialog then returns null.
     */
    private boolean isFinished = false;

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_plat_pay);
        initUI();
        showDefaultDatas();
        getPaySettings(true);
        getTongbao();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        idCardAuthor();
    }

    /**
     * Runs only for users not yet verified. It asks the account API for the real-name config under
     * the argument 2, with a loading dialog until the answer arrives. If the check is open, a
     * forced or a weak verification DialogBean is built. Both delegate createDialog to the account
     * API, passing isForce, and hide the keyboard on dismiss. DialogUtil.needShowDialog then
     * decides whether the bean is actually shown. If the check is closed, nothing is shown.
     */
    private void idCardAuthor() {
        if (!ProfileManager.getInstance().getUserProfile().isRealNameAuthention()) {
            showProgressDialog(R.string.loading, true);
            ApiManager.getAccountApi().obtainRealNameConfig(2, new AccountApi.RealNameConfigListener() {
                @Override
                public void onresult(boolean isOpen, final boolean isForce) {
                    dismissProgressDialog();
                    if (isOpen) {
                        DialogBean dialogBean;
                        if(isForce){
                            dialogBean = new DialogBean(DialogBean.DialogType.INITIATIVE_CERTIFICATION_STRONG, 2, mContext, false,
                                    new DialogBean.DialogDismissListener() {
                                        @Override
                                        public void onDismiss(boolean isNeedDelDate) {
                                            AndroidInputBoard.dismissInputMethod(TongbaoPayActivity.this);
                                        }
                                    }) {
                                @Override
                                public Dialog createDialog() {
                                    Dialog dialog = ApiManager.getAccountApi().showIdcardAuthorDialog(TongbaoPayActivity.this, true,isForce);
                                    return dialog;
                                }
                            };
                        } else {
                            dialogBean = new DialogBean(DialogBean.DialogType.INITIATIVE_CERTIFICATION_WEEK, 5, mContext, false,
                                    new DialogBean.DialogDismissListener() {
                                        @Override
                                        public void onDismiss(boolean isNeedDelDate) {
                                            AndroidInputBoard.dismissInputMethod(TongbaoPayActivity.this);
                                        }
                                    }) {
                                @Override
                                public Dialog createDialog() {
                                    Dialog dialog = ApiManager.getAccountApi().showIdcardAuthorDialog(TongbaoPayActivity.this, true,isForce);
                                    return dialog;
                                }
                            };
                        }
                        if (isForce) {
                            mIsForce = true;
                        } else {
                            mIsForce = false;
                        }
                        if (DialogUtil.needShowDialog(dialogBean)) {
                            dialogBean.showDialog();
                        }
                    }
                }

                @Override
                public void onerror() {
                    // A config error only drops the loading dialog, so no verification prompt
                    // appears.
                    dismissProgressDialog();

                }
            });
        }
    }

    /**
     * Placeholder tiers shown until the server answers; in each pair the second value is 100 times
     * the first, e.g. 6 and 600. The trailing no-argument item is the same extra entry that
     * renderDatas appends. setData gets false here but true in renderDatas.
     */
    private void showDefaultDatas() {
        List<TongbaoPaySettingItem> data = new ArrayList<>();
        data.add(new TongbaoPaySettingItem(6, 600));
        data.add(new TongbaoPaySettingItem(18, 1800));
        data.add(new TongbaoPaySettingItem(30, 3000));
        data.add(new TongbaoPaySettingItem(60, 6000));
        data.add(new TongbaoPaySettingItem(128, 12800));
        data.add(new TongbaoPaySettingItem(328, 32800));
        data.add(new TongbaoPaySettingItem(648, 64800));
        data.add(new TongbaoPaySettingItem(998, 99800));
        data.add(new TongbaoPaySettingItem());
        mRecycleAdapter.setData(data, false);
        // R.id.view stays visible while placeholders are shown and is hidden by renderDatas once
        // real tiers arrive.
        findViewById(R.id.view).setVisibility(View.VISIBLE);
    }

    private void initUI() {
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mRecycleView = (RecyclerView) findViewById(R.id.recycleview);
        // Three columns, so the nine default items fill three full rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        mRecycleAdapter = new TongbaoRecyclerAdapter(this);

        mRecycleView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecycleView.setAdapter(mRecycleAdapter);
        mRecycleView.addItemDecoration(new SpaceItemDecoration(CommonUtilsInProfile.getSpace(this)));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());


        // Must be set before any tier is picked, since the adapter reports choices through this
        // listener to update money and tongbao.
        mRecycleAdapter.setListener(listener);
        // Touching the scroll area hides the soft keyboard. Returning false leaves the event
        // unconsumed, so scrolling still works.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mContext.getWindow().getDecorView().getWindowToken(), 0);
                return false;
            }
        });
        findViewById(R.id.ibtn_back).setOnClickListener(backListenr);
        findViewById(R.id.ll_back).setOnClickListener(backListenr);
        findViewById(R.id.button_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtil.onEvent("event_click_zhifu");
                checkCanCreateOrder();
            }
        });
        mTextViewTongbao = (TextView) findViewById(R.id.textview_mymoney_number);
        // Starts with the balance stored locally for this user id; getTongbao overwrites it when
        // the server answers.
        mTextViewTongbao.setText(Integer.toString(ProfileConfigUtils.getInstance().getTongbaoNumber(ProfileManager.getInstance().getUserProfile().getUserId())));

    }

    /**
     * Receives each tier choice from the adapter and is also called with (0, 0) to clear it. A
     * zero amount greys the pay button, any other amount turns it green. For example,
     * notifyChanged(30, 3000.0) stores money 30 and tongbao 3000 and shows "支付30元" and "获得3000通宝".
     * The tongbao value is truncated to int.
     */
    PaySettingsAdapter.CheckMoneyChangedListener listener = new PaySettingsAdapter.CheckMoneyChangedListener() {
        @Override
        public void notifyChanged(int money, double tongbao) {
            if (money == 0) {
                findViewById(R.id.button_pay).setBackgroundResource(R.drawable.ic_btn_gray_fill);
            } else {
                findViewById(R.id.button_pay).setBackgroundResource(R.drawable.ic_btn_green_fill);
            }
            TongbaoPayActivity.this.money = money;
            TongbaoPayActivity.this.tongbao = (int) tongbao;
            ((TextView) findViewById(R.id.button_pay)).setText("支付" + money + "元");
            ((TextView) findViewById(R.id.textview_get_tongbao_number)).setText("获得" + (int) tongbao + "通宝");
        }
    };

    /**
     * Shared by both back controls. It does the same as onBackPressed, including marking the
     * activity finished.
     */
    View.OnClickListener backListenr = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
            isFinished = true;
        }
    };
    /**
     * mSettingVersion and mSettingTag come from the last successful settings response and are
     * forwarded with every order.
     */
    private long mSettingVersion;
    private String mSettingTag;
    private int money;
    private TextView mTextViewTongbao;
    private int tongbao;

    /**
     * Does nothing when no tier is chosen (money 0 or less) and refuses amounts above 5000 with a
     * toast. Otherwise it opens the pay-way screen with the amount, tongbao, settings version and
     * tag.
     */
    private void checkCanCreateOrder() {
        if (money <= 0) {
            return;
        }
        if (money > 5000) {
            ToastUtils.showToastNoRepeat(R.string.tongbao_exceed_limit);
            return;
        }
        UIHelper.showTongbaoChoosePaywayActivity(mContext, money, tongbao, mSettingVersion, mSettingTag);
        // The selection is cleared 800 ms later rather than at once. A stopHandler call before
        // then also cancels this reset, because it removes every pending callback on mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.notifyChanged(0, 0);
                mRecycleAdapter.reset();
            }
        }, 800);
    }

    private Handler mHandler = new Handler();
    /**
     * Fires 20 s after a loading request starts. It tells the user the request timed out, drops
     * the loading dialog and sets isFinishRequest, so onError skips the next error toast.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            ToastUtils.showToastNoRepeat(R.string.pay_network_timeout_string);
            dismissProgressDialog();
            isFinishRequest = true;
        }
    };

    /**
     * removeCallbacksAndMessages(null) already removes mRunnable. It also drops any other pending
     * runnable, such as the delayed reset in checkCanCreateOrder.
     */
    private void stopHandler() {
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only a loading request (showLoding true) shows the progress dialog and starts the timeout.
     * Silent refreshes from onResume and onActivityResult do neither.
     */
    private void getPaySettings(final boolean showLoding) {
        if (showLoding) {
            mContext.showProgressDialog(getString(R.string.loading), false);
            mHandler.postDelayed(mRunnable, 20000);
        }

        ProfileRequestManager.getTongbaoPaySettings(
                new ProfileRequestManager.GetTongbaoPaySettingListener() {
                    @Override
                    public void onResult(boolean successed, String msg, List<TongbaoPaySettingItem> paySettingInfo, long version, String tag) {
                        // The timeout is cancelled first so it cannot toast after a reply.
                        // isFinishRequest is then cleared even if the reply came after the
                        // timeout.
                        stopHandler();
                        isFinishRequest = false;
                        dismissProgressDialog();
                        // A successful response with a null list is treated like a failure and
                        // shows the network error toast.
                        if (successed && paySettingInfo != null) {
                            mSettingVersion = version;
                            mSettingTag = tag;
                            renderDatas(paySettingInfo);
                        } else {
                            showErrorToast();
                        }
                    }

                    @Override
                    public void onError() {
                        stopHandler();
                        // After a timeout the first error only clears the flag, so the user gets
                        // one toast, not two. onResult clears this flag without checking it.
                        if (isFinishRequest) {
                            isFinishRequest = false;
                            return;
                        }
                        dismissProgressDialog();
                        showErrorToast();
                    }
                }, getRequestTag());
    }

    /**
     * Copies at most MAX_ITEM_NUM tiers, then appends the extra item. Twelve server tiers give
     * eight plus one, nine cells; three give four cells; an empty list gives only the extra item.
     */
    private void renderDatas(List<TongbaoPaySettingItem> paySettingInfo) {
        ArrayList<TongbaoPaySettingItem> list = new ArrayList<>();
        for (int i = 0, len = Math.min(MAX_ITEM_NUM, paySettingInfo.size()); i < len; i++) {
            list.add(paySettingInfo.get(i));
        }
        //添加其他
        list.add(new TongbaoPaySettingItem());
        mRecycleAdapter.setData(list, true);
        // The adapter now holds new data, so any earlier selection is cleared in the button and
        // labels too.
        listener.notifyChanged(0, 0);
        findViewById(R.id.view).setVisibility(View.GONE);
        mPaySettingCacheHelper.saveObject(KEY, list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes refresh the tiers without a loading dialog or timeout.
        if (!isFirstIn) {
            getPaySettings(false);
        }
        isFirstIn = false;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
        isFinished = true;
    }

    /**
     * Shared by both failure paths in getPaySettings so each shows the same network error message.
     */
    private void showErrorToast() {
        ToastUtils.showToastNoRepeat(getString(R.string.pay_network_error_string));
    }


    /**
     * Hides the soft keyboard for a click on any view other than R.id.view.
     */
    public void onViewClick(View v) {
        int viewId = v.getId();
        if (viewId != R.id.view) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContext.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are ignored. After a payment the choice is cleared and both tiers
        // and balance are fetched again silently.
        if (requestCode == REQUESTCODE_PAY_FOR_TONGBAO) {
            mRecycleAdapter.reset();
            listener.notifyChanged(0, 0);
            getPaySettings(false);
            getTongbao();
        }
    }

    /**
     * On success the new balance is saved for the current user and shown. On failure only a log
     * line is written and the cached balance stays on screen.
     */
    private void getTongbao() {
        ProfileRequestManager.getTongbao(new ProfileRequestManager.GetTongbaoListener() {
            @Override
            public void onResult(boolean isSuccess, int tongbao) {
                if (isSuccess) {
                    ProfileConfigUtilsWrapper.setTongbaoNumber(ProfileManager.getInstance().getUserProfile().getUserId(), tongbao);
                    mTextViewTongbao.setText(Integer.toString(tongbao));
                }
            }

            @Override
            public void onError() {
                LogUtil.d("thm getTongbao onError");
            }
        }, getRequestTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timeout and any delayed reset so neither runs after the activity is gone.
        stopHandler();
        // Dismisses the dialog stored by showIdcardAuthorDialog, if one was built.
        if(mIdcardAuthorDialog != null){
            mIdcardAuthorDialog.dismiss();
        }
    }

    private Dialog mIdcardAuthorDialog;
    /**
     * Builds, but does not show, a real-name dialog and keeps it in mIdcardAuthorDialog so
     * onDestroy can dismiss it. It returns null once the user has left by back. With isForce set,
     * the close icon also finishes the given activity and the back key cannot close the dialog.
     */
    private Dialog showIdcardAuthorDialog(final Activity context, final boolean isForce) {
        if (isFinished)
        {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_idcardauthor, null);
        ImageView igvShutdown = (ImageView) view.findViewById(R.id.igv_shutdown);
        final EditText etName = (EditText) view.findViewById(R.id.et_name);
        final EditText etIdcard = (EditText) view.findViewById(R.id.et_idcard);
        final TextView tvErrortips = (TextView) view.findViewById(R.id.tv_errortips);
        Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        final ImageView igvNameclear = (ImageView) view.findViewById(R.id.igv_nameclear);
        final ImageView igvIdcardclear = (ImageView) view.findViewById(R.id.igv_idcardclear);
        // This local shadows the field of the same name; the next line stores it in the field.
        SpecialDialog mIdcardAuthorDialog = new SpecialDialog(322, mContext);
        this.mIdcardAuthorDialog = mIdcardAuthorDialog;
        mIdcardAuthorDialog.setMyContent(view);
        mIdcardAuthorDialog.setCanceledOnTouchOutside(false);

        // 设置不允许输入空格
        CommonUtils.setEditTextInhibitInputSpace(etName);
        CommonUtils.setEditTextInhibitInputSpace(etIdcard);

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etName.getText().toString().length() > 0) {
                    igvNameclear.setVisibility(View.VISIBLE);
                } else {
                    igvNameclear.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Only characters from the string resource R.string.idcard_only_can_input are accepted,
        // and the reported input type is the password variation.
        etIdcard.setKeyListener(new DigitsKeyListener() {

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] data = context.getResources().getString(R.string.idcard_only_can_input).toCharArray();
                return data;
            }
        });

        // Length caps: 15 characters for the name and 18 for the ID number; submit later requires
        // exactly 18.
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        etIdcard.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});

        etIdcard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etIdcard.getText().toString().length() > 0) {
                    igvIdcardclear.setVisibility(View.VISIBLE);
                } else {
                    igvIdcardclear.setVisibility(View.INVISIBLE);
                }
            }
        });

        igvIdcardclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etIdcard.setText("");
            }
        });
        // Final copy so the listeners below can close this dialog.
        final SpecialDialog authorDialog = mIdcardAuthorDialog;
        igvShutdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorDialog.dismiss();
                if (isForce) {
                    context.finish();
                }
            }
        });

        igvNameclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.setText("");
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If verification already succeeded elsewhere, submit just closes the dialog
                // without sending anything.
                if (ProfileManager.getInstance().getUserProfile().isRealNameAuthention()) {
                    authorDialog.dismiss();
                } else {
                    // Both fields must be non-empty, and the ID must be exactly 18 characters,
                    // before the account API is called. Otherwise the matching error text is shown
                    // inside the dialog.
                    if (!"".equals(etName.getText().toString()) && !"".equals(etIdcard.getText().toString())) {
                        if (etIdcard.getText().toString().length() != 18) {
                            tvErrortips.setVisibility(View.VISIBLE);
                            tvErrortips.setText(context.getString(R.string.text_idcard_number_error));
                        } else {
                            ApiManager.getAccountApi().cardIDTrueName(etName.getText().toString(), etIdcard.getText().toString(), new AccountApi.CardIDTrueNameListener() {
                                @Override
                                public void onRealNameCompleted(int resultCode, String message, HashMap<String,Object> extra) {
                                    // A result code of 0 means verified: the dialog closes with a
                                    // success toast. Any other code shows the server message in
                                    // the error line.
                                    if (resultCode == 0) {
                                        authorDialog.dismiss();
                                        ToastUtils.showToast(getString(R.string.toast_idcard_author_success), 0);
                                    } else {
                                        tvErrortips.setVisibility(View.VISIBLE);
                                        tvErrortips.setText(message);
                                    }
                                }
                            });
                        }
                    } else {
                        tvErrortips.setVisibility(View.VISIBLE);
                        tvErrortips.setText(context.getString(R.string.text_input_canot_empty));
                    }
                }
            }
        });

        authorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Without force, back closes the dialog. With force, back is consumed so the
                // dialog stays. Other keys are passed on unhandled.
                if (!isForce && keyCode == KeyEvent.KEYCODE_BACK) {
                    authorDialog.dismiss();
                    return true;
                } else if (isForce && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });


        return mIdcardAuthorDialog;

    }
}
