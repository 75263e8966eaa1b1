/*
 * Tests the happy-coin and tongbao screens under Robolectric. Every test starts with StubServer
 * running and player1 (10001) signed in. asPlayer2 switches to player2 for some steps and switches
 * back in a finally block. start builds an activity straight from an Intent, which is how an
 * intent captured from one screen becomes the next screen. waitUntil drains the main looper while
 * polling for asynchronous results. PaySdk.setPaidForTest decides whether a payment flow reports
 * paid, and page fetches a URL over HTTP to check what the server's detail pages show.
 */
package com.uc108.mobile.gamecenter.profilemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.gamecenter.profilemodule.ui.GiveHappyCoinStep1Activity;
import com.uc108.mobile.gamecenter.profilemodule.ui.HappyCoinChoosePayWayActivity;
import com.uc108.mobile.gamecenter.ui.WebBaseActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.HappyCoinPayActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.MyHappyCoinActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.MyWealthActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.TongbaoChoosePayWayActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.TongbaoPayActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.PaySettingsAdapter;
import com.uc108.mobile.gamecenter.profilemodule.utils.ProfileConfigUtils;
import com.uc108.stub.pay.PaySdk;
import com.uc108.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Coins and top-up, each job from its start, against the stand-in server as the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    @Before
    public void signIn() throws Exception {
        StubServer.start();
        // Reset here so a test that set payments to paid does not carry that into the next test.
        PaySdk.setPaidForTest(false);
        // Waits for this sign-in's own answer: the profile may still hold an earlier test's user.
        final boolean[] signedIn = {false};
        // The callback sets the flag whatever the outcome, so only the id check confirms the
        // sign-in succeeded.
        Ct108UserSdk.login("player1", "123456", (success, code, msg) -> signedIn[0] = true);
        waitUntil(() -> signedIn[0] && "10001".equals(uid()));
        // Triggers the double-click guard and lets two seconds of looper time pass, so the first
        // click in a test is not taken as a repeat.
        CommonUtils.isFastDouleClick();
        idle(2000);
    }

    static String uid() {
        return ProfileManager.getInstance().getUserProfile().getUserId();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Up to 1500 polls 10 ms apart (about fifteen seconds), idling the main looper each round; the
     * final assert carries no message.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Runs the steps as player2 (verified, with agent contacts), then signs player1 in again. */
    static void asPlayer2(Callable<Void> steps) throws Exception {
        // The finally block signs player1 back in even when a step's assertion throws, so the rest
        // of the test runs as 10001.
        try {
            Ct108UserSdk.login("player2", "654321", null);
            waitUntil(() -> "10002".equals(uid()));
            steps.call();
        } finally {
            Ct108UserSdk.login("player1", "123456", null);
            waitUntil(() -> "10001".equals(uid()));
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // The intent must name an explicit component, or getComponent returns null and this
        // throws. The unchecked cast to T is only checked where the caller assigns the result.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The page at url, as the stand-in server gives it to the web screen. */
    static String page(String url) throws Exception {
        // The \A delimiter makes the whole stream one token. next throws NoSuchElementException on
        // an empty body.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    static PaySettingsAdapter.MyViewHolder cell(Activity a, int position) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycleview);
        // The short idle lets the list finish layout. The holder is null for a position that is
        // not laid out, and the cast assumes PaySettingsAdapter's holder type.
        idle(10);
        return (PaySettingsAdapter.MyViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void myHappyCoinShowsTheCachedThenTheServerBalanceAndTheTilesTheFlagsChoose() throws Exception {
        // A cached balance is stored and the server stopped, so the first display can only come
        // from the cache.
        ProfileConfigUtils.getInstance().setHappyCoinNumberTotal(uid(), "12345678");
        StubServer.stop();
        ActivityController<MyHappyCoinActivity> c = Robolectric.buildActivity(MyHappyCoinActivity.class).setup();
        final MyHappyCoinActivity a = c.get();
        final TextView num = (TextView) a.findViewById(R.id.tv_happy_coin_num);
        // base is 40sp in pixels. The eight-digit cached value is drawn at 6/8 of it, and the
        // server's value at full base size.
        float base = 40 * a.getResources().getDisplayMetrics().scaledDensity;
        idle(500);
        assertEquals("12345678", num.getText().toString());
        assertEquals(base * 6 / 8, num.getPaint().getTextSize(), 0.01);
        StubServer.start();
        // Resuming with the server back triggers a refetch; the shown value then equals what is
        // now in the cache.
        c.pause().resume();
        waitUntil(() -> !"12345678".equals(num.getText().toString()));
        assertEquals(ProfileConfigUtils.getInstance().getHappyCoinNumberTotal(uid()), num.getText().toString());
        assertEquals(base, num.getPaint().getTextSize(), 0.01);
        a.findViewById(R.id.tv_rule).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra(WebBaseActivity.EXTRA_URL).endsWith("/coin/static/rule.html"));

        // Each pair gives the two booleans passed to setHappyCoinConfig. The texts of the visible
        // tiles are joined in order, so each expected string fixes both which tiles show and their
        // order.
        boolean[][] flags = {{true, true}, {false, true}, {true, false}, {false, false}};
        String[] tiles = {"转赠充值明细", "转赠明细", "充值明细", "明细"};
        for (int i = 0; i < 4; i++) {
            ProfileConfigUtils.getInstance().setHappyCoinConfig(flags[i][0], flags[i][1], "", "");
            MyHappyCoinActivity m = start(MyHappyCoinActivity.class);
            StringBuilder shown = new StringBuilder();
            int[][] ids = {{R.id.rl_item1_inner, R.id.tv_item1}, {R.id.rl_item2_inner, R.id.tv_item2}, {R.id.rl_item3_inner, R.id.tv_item3}};
            for (int[] tile : ids) {
                if (m.findViewById(tile[0]).getVisibility() == View.VISIBLE) {
                    shown.append(text(m, tile[1]));
                }
            }
            assertEquals(tiles[i], shown.toString());
            // view_line2 shows in the first three cases and is gone when both flags are false.
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, m.findViewById(R.id.view_line2).getVisibility());
            // Only in the first case are tiles 1 and 3 clicked: tile 1 opens the give screen and
            // tile 3 the detail web page.
            if (i == 0) {
                m.findViewById(R.id.rl_item1_outer).performClick();
                assertEquals(GiveHappyCoinStep1Activity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
                m.findViewById(R.id.rl_item3_outer).performClick();
                assertTrue(shadowOf(m).getNextStartedActivity().getStringExtra(WebBaseActivity.EXTRA_URL).endsWith("/coin/static/detail.html"));
            }
        }
    }

    @Test
    public void rechargeWithAnAgentShowsTheAgentDialog() throws Exception {
        asPlayer2(() -> {
            // the switch fetches player2's settings: the first visit shows them
            waitUntil(() -> !ProfileConfigUtils.getInstance().getHappyCoinAgentQQ().isEmpty());
            MyHappyCoinActivity a = start(MyHappyCoinActivity.class);
            assertEquals("充值", text(a, R.id.tv_item1));
            a.findViewById(R.id.rl_item1_outer).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof HallAlertDialog && dialog.isShowing());
            // The agent's contacts come from player2's settings. No activity is started, so the
            // dialog takes the place of a top-up screen.
            assertEquals("QQ：10086\n微信：happycoin",
                    ((TextView) dialog.findViewById(com.uc108.mobile.basecontent.R.id.tv_description)).getText().toString());
            assertNull(shadowOf(a).getNextStartedActivity());
            return null;
        });
    }

    @Test
    public void giveMovesHappyCoinsThatMayBeGiven() throws Exception {
        final GiveHappyCoinStep1Activity a = start(GiveHappyCoinStep1Activity.class);
        waitUntil(() -> text(a, R.id.tv_can_give).startsWith("可转赠欢乐币："));
        // substring(7) drops the seven-character label before the number. Giving canGive + 1 must
        // fail with the shortage toast, while 5 succeeds, so a new screen shows canGive - 5 (for
        // example 100 becomes 95).
        int canGive = Integer.parseInt(text(a, R.id.tv_can_give).substring(7));
        ((EditText) a.findViewById(R.id.et_give_to)).setText("10002");
        ((EditText) a.findViewById(R.id.et_give_number)).setText(String.valueOf(canGive + 1));
        a.findViewById(R.id.btn_give).performClick();
        waitUntil(() -> "可转赠的欢乐币不足".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.et_give_number)).setText("5");
        a.findViewById(R.id.btn_give).performClick();
        waitUntil(a::isFinishing);
        assertEquals("转赠成功", ShadowToast.getTextOfLatestToast());
        final GiveHappyCoinStep1Activity again = start(GiveHappyCoinStep1Activity.class);
        waitUntil(() -> text(again, R.id.tv_can_give).equals("可转赠欢乐币：" + (canGive - 5)));
        asPlayer2(() -> {
            // player2's detail page must record receiving 5 from 10001.
            assertTrue(page(RequestUtils.getHappyCoinPayUrl() + "/static/detail.html").contains("收到10001的转赠 +5"));
            return null;
        });
    }

    @Test
    public void happyCoinTopUpPaysATierAndTheBalanceRisesAfterReturn() throws Exception {
        final MyHappyCoinActivity mhc = start(MyHappyCoinActivity.class);
        waitUntil(() -> !"0".equals(text(mhc, R.id.tv_happy_coin_num)));
        // The pay screen shows this balance cut to a whole number, as the check below compares.
        double before = Double.parseDouble(text(mhc, R.id.tv_happy_coin_num));
        mhc.findViewById(R.id.rl_item2_outer).performClick();
        Intent intent = shadowOf(mhc).getNextStartedActivity();
        assertEquals(HappyCoinPayActivity.class.getName(), intent.getComponent().getClassName());
        // With the server down, the pay screen falls back to 9 tiers and keeps the overlay view
        // visible. After the server returns and the screen resumes, the overlay goes and the
        // server's 6 tiers replace them.
        StubServer.stop();
        ActivityController<HappyCoinPayActivity> c = Robolectric.buildActivity(HappyCoinPayActivity.class, intent).setup();
        final HappyCoinPayActivity a = c.get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycleview);
        waitUntil(() -> ShadowToast.showedToast("获取充值档位失败，请检查网络"));
        assertEquals(9, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.view).getVisibility());
        assertEquals(String.valueOf((long) before), text(a, R.id.textview_mymoney_number));
        StubServer.start();
        c.pause().resume();
        waitUntil(() -> a.findViewById(R.id.view).getVisibility() == View.GONE);
        assertEquals(6, rv.getAdapter().getItemCount());

        // Tier 1 pays 30 and yields 31 coins. Paying starts the pay-way screen for request code
        // 1208.
        cell(a, 1).mParent.performClick();
        assertEquals("支付30元", text(a, R.id.button_pay));
        assertEquals("获得31个欢乐币", text(a, R.id.textview_get_tongbao_number));
        a.findViewById(R.id.button_pay).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1208, pay.requestCode);
        assertEquals(HappyCoinChoosePayWayActivity.class.getName(), pay.intent.getComponent().getClassName());

        // With payments set to paid, the WeChat button finishes the pay-way screen with RESULT_OK.
        PaySdk.setPaidForTest(true);
        final Activity payway = start(pay.intent);
        idle(2000);
        payway.findViewById(R.id.btn_pay_weixin).performClick();
        waitUntil(payway::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payway).getResultCode());
        // Robolectric does not pass a finished activity's result back on its own, so receiveResult
        // delivers it. The pay screen then shows before + 31 and resets its button label.
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, null);
        waitUntil(() -> Double.parseDouble(text(a, R.id.textview_mymoney_number)) == before + 31);
        assertEquals("支付", text(a, R.id.button_pay));
        mhc.findViewById(R.id.rl_item3_outer).performClick();
        String detail = shadowOf(mhc).getNextStartedActivity().getStringExtra(WebBaseActivity.EXTRA_URL);
        assertTrue(page(detail).contains("充值30元 +31"));
        // The same detail URL fetched while player2 is signed in must not list player1's top-up.
        asPlayer2(() -> {
            assertFalse(page(detail).contains("充值30元"));
            return null;
        });
    }

    @Test
    public void tongbaoTopUpTakesOtherAmountsWithinTheLimitAndCachesSettingsAndBalance() throws Exception {
        final TongbaoPayActivity a = start(TongbaoPayActivity.class);
        // The wait needs both the overlay gone and a positive cached tongbao number, which the
        // shown balance must then equal.
        waitUntil(() -> a.findViewById(R.id.view).getVisibility() == View.GONE && ProfileConfigUtils.getInstance().getTongbaoNumber(uid()) > 0);
        assertEquals(String.valueOf(ProfileConfigUtils.getInstance().getTongbaoNumber(uid())), text(a, R.id.textview_mymoney_number));
        assertEquals(text(a, R.id.textview_mymoney_number), text(start(TongbaoPayActivity.class), R.id.textview_mymoney_number));
        // The pay settings are serialized as one list under cache_helper/paySettings in the files
        // dir, with five entries expected.
        File cache = new File(a.getFilesDir(), "cache_helper/paySettings");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cache))) {
            assertEquals(5, ((List<?>) in.readObject()).size());
        }

        // Cell 4 holds the free-amount field. "6a000" is read as 6000, giving 600000 tongbao (100
        // per yuan), just as 123 later gives 12300.
        EditText other = cell(a, 4).mEditTextOther;
        other.requestFocus();
        other.setText("6a000");
        assertEquals("支付6000元", text(a, R.id.button_pay));
        assertEquals("获得600000通宝", text(a, R.id.textview_get_tongbao_number));
        a.findViewById(R.id.button_pay).performClick();
        // 6000 is over the 5000 single-payment limit, so no pay screen is started.
        assertEquals("单笔充值不能超过5000元", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        other.setText("123");
        a.findViewById(R.id.button_pay).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1208, pay.requestCode);
        assertEquals(TongbaoChoosePayWayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(12300, pay.intent.getDoubleExtra("number", 0), 0);
    }

    @Test
    public void realNamePromptOnEntryOnlyForAnUnverifiedUser() throws Exception {
        start(TongbaoPayActivity.class);
        // player1 is unverified, so a dialog containing et_idcard appears on entry.
        // ShadowDialog.reset clears it, so the later check only sees dialogs from player2's
        // screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_idcard) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        asPlayer2(() -> {
            ShadowDialog.reset();
            final HappyCoinPayActivity a = start(HappyCoinPayActivity.class);
            waitUntil(() -> a.findViewById(R.id.view).getVisibility() == View.GONE);
            idle(100);
            assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.et_idcard) == null);
            return null;
        });
    }

    @Test
    public void payWaySendsItsCodeOnceAndIgnoresAQuickSecondTap() throws Exception {
        int[] buttons = {R.id.btn_pay_alipay, R.id.btn_pay_weixin, R.id.btn_pay_union};
        // Each button is paired with the payway code expected at the end of the order info: alipay
        // 2, weixin 4, union 3.
        String[] codes = {"2", "4", "3"};
        for (int i = 0; i < 3; i++) {
            PaySdk.lastOrderInfo = null;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TongbaoChoosePayWayActivity.class)
                    .putExtra("money", 10).putExtra("number", 1000.0);
            final Activity a = start(intent);
            idle(2000);
            a.findViewById(buttons[i]).performClick();
            // The second, immediate click must be ignored, so only one order is created.
            a.findViewById(buttons[i]).performClick();
            waitUntil(() -> "未支付".equals(text(a, R.id.tv_pay_result)));
            assertTrue(PaySdk.lastOrderInfo, PaySdk.lastOrderInfo.endsWith("&money=10&payway=" + codes[i]));
            assertEquals("未支付", ShadowToast.getTextOfLatestToast());
            String order = PaySdk.lastOrderInfo;
            idle(2000);
            // Two seconds later a different button is refused with the duplicate-order toast. The
            // order info stays unchanged, and the result stays RESULT_CANCELED because nothing was
            // paid.
            a.findViewById(buttons[(i + 1) % 3]).performClick();
            assertEquals("不能重复创建订单", ShadowToast.getTextOfLatestToast());
            assertEquals(order, PaySdk.lastOrderInfo);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
    }

    @Test
    public void goodsMenuShowsFourItemsAndARedDotUntilClicked() throws Exception {
        MyWealthActivity a = start(MyWealthActivity.class);
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_goods_menu);
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        idle(10);
        // Of the four items, position 0 shows the red dot and position 1 does not. Position 3
        // shows 12.5万 with its split line hidden.
        View happy = rv.findViewHolderForAdapterPosition(0).itemView;
        View props = rv.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("欢乐币", ((TextView) happy.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, happy.findViewById(R.id.iv_redpoint).getVisibility());
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_redpoint).getVisibility());
        assertEquals("12.5万", ((TextView) props.findViewById(R.id.tv_num)).getText().toString());
        assertEquals(View.GONE, props.findViewById(R.id.spilt_line).getVisibility());

        happy.findViewById(R.id.parent).performClick();
        assertEquals(MyHappyCoinActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Clicking item 0 clears its dot; notifyDataSetChanged rebinds the rows so the change
        // shows. A newly opened screen keeps it cleared while item 2's dot remains.
        rv.getAdapter().notifyDataSetChanged();
        idle(10);
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_redpoint).getVisibility());
        final RecyclerView again = (RecyclerView) start(MyWealthActivity.class).findViewById(R.id.rv_goods_menu);
        waitUntil(() -> again.getAdapter().getItemCount() == 4);
        idle(10);
        assertEquals(View.GONE, again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_redpoint).getVisibility());
        assertEquals(View.VISIBLE, again.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_redpoint).getVisibility());
        again.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.parent).performClick();
        Intent tickets = shadowOf((Activity) again.getContext()).getNextStartedActivity();
        assertEquals("兑换券", tickets.getStringExtra(WebBaseActivity.EXTRA_TITLE));
        // Item 2 opens a web screen, whose page is fetched to check its contents.
        assertTrue(page(tickets.getStringExtra(WebBaseActivity.EXTRA_URL)).contains("兑换券：3"));
    }
}
