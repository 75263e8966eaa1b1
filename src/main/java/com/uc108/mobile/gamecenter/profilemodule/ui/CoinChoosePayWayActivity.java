/*
 * Runs the pay step of a coin top-up. onCreate reads the intent extras and connects the three pay
 * buttons to the inherited click listener. createOrderParams turns a button id into pay-way fields
 * and an order JSON, createOrder sends that through ProfileRequestManager, and payForOrder hands
 * the returned orderInfo to PaySdk. Subclasses supply only the coin kind and the goods text. State
 * is shared with ChoosePayWayActivity through its fields: canCreateOrder is cleared while an order
 * is being created, and isPaying is set while the SDK pays.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.gamecenter.profilemodule.R;
import com.uc108.mobile.gamecenter.profilemodule.request.ProfileRequestManager;
import com.uc108.stub.pay.PaySdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay-way step of a coin top-up: the user picks Alipay, WeChat Pay or online bank; the server
 * creates the order once, and the pay SDK is asked to pay it. The result is shown; a paid order
 * closes the screen with RESULT_OK. Extras: money (yuan), number (coins it gives), settingVersion,
 * settingTag.
 */
abstract class CoinChoosePayWayActivity extends ChoosePayWayActivity {

    static final String EXTRA_MONEY = "money";
    static final String EXTRA_NUMBER = "number";
    static final String EXTRA_SETTING_VERSION = "settingVersion";
    static final String EXTRA_SETTING_TAG = "settingTag";
    /**
     * Yuan, from the money extra; 0 when the extra is absent.
     */
    private int mMoney;
    /**
     * A double, so a fractional coin count passes through to the order and the goods text.
     */
    private double mNumber;
    private TextView mTvResult;

    /**
     * The kind of coins the server credits: "happycoin" or "tongbao".
     */
    abstract String getKind();

    abstract String getGoodsText(int money, double number);

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_choose_pay_way);
        // Must run before the goods text is set, because getGoodsText reads the mMoney and mNumber
        // filled in here.
        getParams_2();
        ((TextView) findViewById(R.id.tv_pay_goods)).setText(getGoodsText(mMoney, mNumber));
        mTvResult = (TextView) findViewById(R.id.tv_pay_result);
        findViewById(R.id.btn_pay_alipay).setOnClickListener(onClickListener);
        findViewById(R.id.btn_pay_weixin).setOnClickListener(onClickListener);
        findViewById(R.id.btn_pay_union).setOnClickListener(onClickListener);
    }

    @Override
    void getParams_2() {
        mMoney = getIntent().getIntExtra(EXTRA_MONEY, 0);
        mNumber = getIntent().getDoubleExtra(EXTRA_NUMBER, 0);
        // Missing extras leave the version at 0 and the tag null, and the order then carries those
        // values unchanged.
        chargeSettingsPublishLogId = getIntent().getLongExtra(EXTRA_SETTING_VERSION, 0);
        tag = getIntent().getStringExtra(EXTRA_SETTING_TAG);
    }

    @Override
    void createOrderParams(int id) {
        // Each button sets three fields together: the numeric payway for the order, the name
        // passed to PaySdk.pay, and keyStr.
        if (id == R.id.btn_pay_alipay) {
            payway = PAYWAY_ZHIFUBAO;
            paywayStr = PAWAY_ALI;
            keyStr = MD5_KEY_ALI;
        } else if (id == R.id.btn_pay_weixin) {
            payway = PAYWAY_WEIXIN;
            paywayStr = PAYWAY_WECHAT;
            keyStr = MD5_KEY_WECHAT;
        } else if (id == R.id.btn_pay_union) {
            payway = PAYWAY_WANGYIN;
            paywayStr = PAYWAY_UNION;
            keyStr = MD5_KEY_UNION;
        } else {
            // Any other id builds no order and sends nothing.
            return;
        }
        JSONObject order = new JSONObject();
        try {
            // ProfileRequestManager.createOrder adds uid to this object before posting it.
            order.put("kind", getKind()).put("money", mMoney).put("number", mNumber).put("payway", payway)
                    .put("settingVersion", chargeSettingsPublishLogId).put("settingTag", tag);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        createOrder(order);
    }

    @Override
    void createOrder(JSONObject order) {
        // Cleared before the request and set back only after a refusal or an error; once an order
        // is created it stays false.
        canCreateOrder = false;
        showProgressDialog(getString(R.string.loading), false);
        ProfileRequestManager.createOrder(order, new ProfileRequestManager.CreateOrderListener() {
            @Override
            public void onResult(boolean succeed, String msg, String orderId, String orderInfo) {
                dismissProgressDialog();
                if (succeed) {
                    // Only orderInfo is used; orderId is not kept.
                    payForOrder(orderInfo);
                } else {
                    canCreateOrder = true;
                    // A refusal and a failed request each show their own fixed text; the server's
                    // msg is not shown.
                    ToastUtils.showToastNoRepeat(ERROR_STR_TCY);
                }
            }

            @Override
            public void onError() {
                dismissProgressDialog();
                canCreateOrder = true;
                ToastUtils.showToastNoRepeat(ERROR_STR);
            }
        }, getRequestTag());
    }

    @Override
    void payForOrder(String orderInfo) {
        // Stays set until the SDK calls back.
        isPaying = true;
        PaySdk.pay(this, paywayStr, orderInfo, new PaySdk.PayCallback() {
            @Override
            public void onPayResult(String resultCode) {
                isPaying = false;
                // Only PAY_RESULT_SUCCESS counts as paid. PAY_RESULT_NOT_PAY picks the not-paid
                // text, and any other code, an unknown one included, shows pay_result_fail.
                boolean paid = PAY_RESULT_SUCCESS.equals(resultCode);
                int text = paid ? R.string.pay_result_success
                        : PAY_RESULT_NOT_PAY.equals(resultCode) ? R.string.pay_result_not_pay : R.string.pay_result_fail;
                mTvResult.setText(text);
                ToastUtils.showToastNoRepeat(text);
                // A result is set on every outcome, but the screen closes only when paid; after a
                // cancel or a failure the user stays, and the caller gets RESULT_CANCELED on
                // leaving.
                setResult(paid ? RESULT_OK : RESULT_CANCELED);
                if (paid) {
                    finish();
                }
            }
        });
    }
}
