/*
 * Base screen for choosing a payment method. It holds the shared payment-way codes, result codes,
 * messages and order state, and leaves building and paying orders to subclasses. Each button that
 * uses onClickListener is debounced for 1000 ms and is refused with a toast while canCreateOrder
 * is false; otherwise its view id goes to createOrderParams. The abstract methods are
 * package-private, so subclasses must be in this package. Back, from the hardware key or from
 * ibtn_back through onViewClick, finishes with the same stay and finish transition pair.
 */
package com.uc108.mobile.gamecenter.profilemodule.ui;

import android.os.Bundle;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.profilemodule.R;

import java.util.Locale;

import org.json.JSONObject;

public abstract class ChoosePayWayActivity extends BaseActivity {

    protected static final String MD5_KEY_WECHAT = "WECHAT_MD5_KEY_PLACEHOLDER";
    protected static final String MD5_KEY_ALI = "ALI_MD5_KEY_PLACEHOLDER";
    protected static final String MD5_KEY_UNION = "UNION_MD5_KEY_PLACEHOLDER";

    /**
     * Numeric payment-way codes; the word names a few lines below form a separate set.
     */
    protected static final String PAYWAY_ZHIFUBAO = "2";//支付宝
    protected static final String PAYWAY_WEIXIN = "4";//微信
    protected static final String PAYWAY_WANGYIN = "3";//网银支付
    protected static final String PAWAY_ALI = "alipay";
    protected static final String PAYWAY_WECHAT = "weixin";
    protected static final String PAYWAY_UNION = "unionbank";

    /**
     * Result codes are Strings, so compare them with equals and not ==.
     */
    protected static final String PAY_RESULT_SUCCESS = "1";//支付成功
    protected static final String PAY_RESULT_FAIL = "2";//支付失败
    protected static final String PAY_RESULT_EXCEPTION = "3";//支付异常
    protected static final String PAY_RESULT_USER_CANCLE = "4";//用户取消
    protected static final String PAY_RESULT_FINISH_WITH_EER = "5";//支付结束，但是带有错误。
    protected static final String PAY_RESULT_NOT_PAY = "6";//未支付
    protected static final String PAY_RESULT_NOTIFY_ERR = "7";//通知服务器异常。
    protected static final String PAY_RESULT_DURING = "8";//支付中
    protected static final String PAY_RESULT_OTHER_ERR = "9";//其他错误类型
    protected static final String PAY_RESULT_GAME_ERR = "10";
    protected static final String PAY_RESULT_UNKOW = "11";

    protected static final String CANNOT_CRATE_ORDER_STR = "不能重复创建订单";
    protected static final String ERROR_STR = "网络异常，请重试";
    protected static final String ERROR_STR_TCY = "系统异常，请重试";
    /**
     * Gates the click listener; once a subclass sets it to false, every tap only shows the toast
     * until it is set back to true.
     */
    protected boolean canCreateOrder = true;
    protected String tag = "";
    /**
     * Starts at "0", which matches none of the payment-way codes above.
     */
    protected String payway = "0";
    protected long chargeSettingsPublishLogId;
    protected boolean isPaying = false;
    protected String paywayStr, keyStr;

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
    }

    protected void setLocalLanguage() {
        // Locale.setDefault only changes the JVM default used by locale-sensitive formatting; it
        // does not change the Configuration that Android uses to pick string resources.
        String languageToLoad = "zh-CN";
        Locale locale = Locale.forLanguageTag(languageToLoad);
        Locale.setDefault(locale);
    }

    public void onViewClick(View v) {
        int id = v.getId();
        // Only the back button id is handled, and any other view id is ignored.
        if (id == R.id.ibtn_back) {
            finish();
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses that CommonUtils reports as too close together are ignored; super is never
        // called, so finishing and the transition are done here.
        if (CommonUtils.isFastDouleClick()) {
            return;
        }
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Analytics are tracked on every return path, including the early ones, so a rejected
            // tap is still recorded.
            if (CommonUtils.isFastDouleClick(1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!canCreateOrder) {
                ToastUtils.showToastNoRepeat(CANNOT_CRATE_ORDER_STR);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else {
                // Subclasses map the clicked view id to a payment way when building the order
                // parameters.
                int i = v.getId();
                createOrderParams(i);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    abstract void getParams_2();

    abstract void createOrderParams(int id);

    abstract void createOrder(JSONObject order);

    abstract void payForOrder(String orderInfo);
}
