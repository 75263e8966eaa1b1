package com.uc108.mobile.gamecenter.profilemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.gamecenter.profilemodule.ui.HappyCoinChoosePayWayActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.TongbaoChoosePayWayActivity;
import com.uc108.stub.pay.PaySdk;
import com.uc108.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Coins and top-up, each job from its start, against the stand-in server as the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    @Before
    public void signIn() throws Exception {
        StubServer.start();
        PaySdk.setPaidForTest(false);
        Ct108UserSdk.AutoLogin();
        waitUntil(() -> !"0".equals(ProfileManager.getInstance().getUserProfile().getUserId()));
        CommonUtils.isFastDouleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    static <T extends Activity> T payway(Class<T> screen, int money, double number) {
        Intent intent = new Intent().putExtra("money", money).putExtra("number", number)
                .putExtra("settingVersion", 3L).putExtra("settingTag", "hc-3");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void payWaySendsItsCodeOnceAndIgnoresAQuickSecondTap() throws Exception {
        int[] buttons = {R.id.btn_pay_alipay, R.id.btn_pay_weixin, R.id.btn_pay_union};
        String[] codes = {"2", "4", "3"};
        for (int i = 0; i < 3; i++) {
            PaySdk.lastOrderInfo = null;
            final Activity a = payway(TongbaoChoosePayWayActivity.class, 10, 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            a.findViewById(buttons[i]).performClick();
            a.findViewById(buttons[i]).performClick();
            waitUntil(() -> "未支付".equals(((TextView) a.findViewById(R.id.tv_pay_result)).getText().toString()));
            assertTrue(PaySdk.lastOrderInfo, PaySdk.lastOrderInfo.endsWith("&money=10&payway=" + codes[i]));
            assertEquals("未支付", ShadowToast.getTextOfLatestToast());
            String order = PaySdk.lastOrderInfo;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            a.findViewById(buttons[(i + 1) % 3]).performClick();
            assertEquals("不能重复创建订单", ShadowToast.getTextOfLatestToast());
            assertEquals(order, PaySdk.lastOrderInfo);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
    }
}
