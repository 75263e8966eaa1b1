/*
 * Signs in as player1 against StubServer before each test, then drives each profile screen from
 * its entry point: the city picker, charms, the gift ranking, local stars, certification and the
 * QR popup. The helpers delegate to CoinsTest for waiting, starting activities and reading text.
 * Robolectric never delivers activity results itself, so each test pops the recorded intent,
 * builds the target and passes its result back with receiveResult. The last chosen city is static
 * state set through ProfileApiImpl.setLastChoice, so every test that needs a city sets it first.
 */
package com.uc108.mobile.gamecenter.profilemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.bean.GiftBean;
import com.uc108.mobile.api.profile.bean.UserCity;
import com.uc108.mobile.api.profile.bean.UserDistrict;
import com.uc108.mobile.gamecenter.profilemodule.ui.IdentifyActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocalStarActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocalstarUserinfoActivaity;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocationCityEditActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.LocationDistrictActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.MyCharmsActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.MyGiftListActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.NewMyUserinfoActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.NewUserInfoActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.VisitorListActivity;
import com.uc108.mobile.gamecenter.profilemodule.ui.adapter.GiftListItemAdapter;
import com.uc108.mobile.gamecenter.profilemodule.utils.MyUserinfoDataManager;
import com.uc108.mobile.gamecenter.wxapi.IdentifyShareActivity;
import com.uc108.stub.server.StubServer;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile screens, each job from its start, against the stand-in server as player1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileScreensTest {

    @Before
    public void signIn() throws Exception {
        // The server must be running before login, because the SDK login request goes to it.
        StubServer.start();
        login("player1", "123456", "10001");
    }

    /**
     * Ct108UserSdk.login returns before sign-in finishes. The method therefore blocks until
     * CoinsTest.uid() reports the expected uid, so callers only continue once the new user is
     * active.
     */
    static void login(String name, String password, String uid) throws Exception {
        Ct108UserSdk.login(name, password, null);
        CoinsTest.waitUntil(() -> uid.equals(CoinsTest.uid()));
    }

    static <T extends Activity> T start(Intent intent) throws Exception {
        return CoinsTest.start(intent);
    }

    static String text(Activity a, int id) {
        return CoinsTest.text(a, id);
    }

    static void click(AdapterView<?> list, int position) {
        // A fresh row view comes from the adapter, so the click does not depend on which rows are
        // laid out. The position is passed as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static ShadowActivity.IntentForResult next(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void cityPickerSortsReturnsACityAtOnceOrItsDistrictAndTheChooserStoresIt() throws Exception {
        HallHomeActivity home = Robolectric.setupActivity(HallHomeActivity.class);
        // The picker starts asynchronously, so peek waits without consuming the intent and next()
        // then takes it.
        ApiManager.getProfileApi().showChooseLocationActivity(home, true);
        CoinsTest.waitUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult open = next(home);
        LocationCityEditActivity cities = start(open.intent);
        ListView lv = (ListView) cities.findViewById(R.id.lv_location);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            names.add(((UserCity) lv.getItemAtPosition(i)).getCityName());
        }
        // The expected order comes from the sort the screen applies to the server's cities.
        assertEquals("[南京, 苏州, 无锡]", names.toString());
        // Tapping 无锡 finishes the picker at once without a district screen, and its result is
        // handed to the home screen by hand.
        click(lv, 2);
        assertTrue(cities.isFinishing());
        shadowOf(home).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("无锡", ApiManager.getProfileApi().getLastChoiceCity());

        // The same intent is reused to open a new picker. Position 1, 苏州, opens the district list
        // with request code 112 instead of finishing.
        cities = start(open.intent);
        click((ListView) cities.findViewById(R.id.lv_location), 1);
        ShadowActivity.IntentForResult toDistricts = next(cities);
        assertEquals(112, toDistricts.requestCode);
        LocationDistrictActivity districts = start(toDistricts.intent);
        ListView dl = (ListView) districts.findViewById(R.id.lv_location);
        assertEquals("常熟市", ((UserDistrict) dl.getItemAtPosition(0)).getDistrictName());
        click(dl, 1);
        // The district's result goes back to the city picker, which then sets its own result under
        // "selectArea".
        shadowOf(cities).receiveResult(toDistricts.intent, Activity.RESULT_OK, shadowOf(districts).getResultIntent());
        UserDistrict chosen = (UserDistrict) shadowOf(cities).getResultIntent().getSerializableExtra("selectArea");
        // City and district are joined in one check: 苏州 plus 姑苏区.
        assertEquals("苏州姑苏区", chosen.getCityName() + chosen.getDistrictName());

        // a municipality lists its districts and returns the one tapped
        UserCity beijing = new Gson().fromJson("{cityName:'北京',provinceName:'北京',spellName:'beijing',districtList:["
                + "{districtName:'西城区',spellName:'xicheng'},{districtName:'东城区',spellName:'dongcheng'}]}", UserCity.class);
        ArrayList<UserCity> list = new ArrayList<>();
        list.add(beijing);
        cities = start(new Intent(home, LocationCityEditActivity.class).putExtra("userCityList", list));
        // One tap on this single-city list returns 东城区, which comes second in the JSON, so the
        // expectation depends on the order the screen puts districts in.
        click((ListView) cities.findViewById(R.id.lv_location), 0);
        assertEquals("东城区", ((UserDistrict) shadowOf(cities).getResultIntent().getSerializableExtra("selectArea")).getDistrictName());
    }

    @Test
    public void myCharmsShowsTheCacheRendersFreshDataAndOpensTheLists() throws Exception {
        // The data manager is refreshed before the screen opens, so the screen has cached data to
        // show before its own load finishes.
        MyUserinfoDataManager.getInstance().refresh();
        MyCharmsActivity charms = start(new Intent(Robolectric.setupActivity(HallHomeActivity.class), MyCharmsActivity.class));
        // For player1 the server's charm value is 1300.
        CoinsTest.waitUntil(() -> "1300".equals(text(charms, R.id.tv_charm_value)));
        // The count is shown with one leading space before its digits.
        assertTrue(text(charms, R.id.tv_visit_count).matches(" \\d+"));
        View visitors = charms.findViewById(R.id.layout_visitors), gifts = charms.findViewById(R.id.layout_gifts);
        assertEquals("小红", text(charms, R.id.textview_item1));
        // The fourth visitor slot being visible means at least four visitors are listed.
        assertEquals(View.VISIBLE, visitors.findViewById(R.id.textview_item4).getVisibility());
        assertEquals("800", ((TextView) gifts.findViewById(R.id.textview_item1)).getText().toString());
        visitors.performClick();
        assertEquals(VisitorListActivity.class.getName(), shadowOf(charms).getNextStartedActivity().getComponent().getClassName());
        gifts.performClick();
        assertEquals(MyGiftListActivity.class.getName(), shadowOf(charms).getNextStartedActivity().getComponent().getClassName());

        // The user changes while the screen stays open. The wait for "0" shows that it reloads for
        // player3, who has no gifts or visitors.
        login("player3", "111111", "10003");
        CoinsTest.waitUntil(() -> "0".equals(text(charms, R.id.tv_charm_value)));
        assertEquals(View.VISIBLE, charms.findViewById(R.id.no_gifts).getVisibility());
        assertEquals(View.GONE, gifts.getVisibility());
        assertEquals(View.VISIBLE, charms.findViewById(R.id.no_visitors).getVisibility());
    }

    @Test
    public void giftRankingShowsTheGiversAndOpensAGiversHomepage() throws Exception {
        MyGiftListActivity list = start(new Intent(Robolectric.setupActivity(HallHomeActivity.class), MyGiftListActivity.class));
        // The title text must match exactly: with a value of 1300 there is a space after the
        // colon, but the empty case checks "我的魅力值：0" with none.
        CoinsTest.waitUntil(() -> "我的魅力值： 1300".equals(text(list, R.id.textview_title_message)));
        ListView lv = (ListView) list.findViewById(R.id.listview_user_gifts_list);
        // Rows are built from the adapter. The first row uses the large top layout with an empty
        // order field, and the fourth row uses the plain layout showing "4".
        View first = lv.getAdapter().getView(0, null, lv), fourth = lv.getAdapter().getView(3, null, lv);
        assertEquals(View.VISIBLE, first.findViewById(R.id.relativelayout_big).getVisibility());
        assertEquals("小红", ((TextView) first.findViewById(R.id.textview_name1)).getText().toString());
        // The contribution text ends with a trailing space.
        assertEquals("贡献800 ", ((TextView) first.findViewById(R.id.textview_message1)).getText().toString());
        assertEquals("", ((TextView) first.findViewById(R.id.textview_order1)).getText().toString());
        assertEquals("4", ((TextView) fourth.findViewById(R.id.textview_order)).getText().toString());
        CoinsTest.idle(2000);
        click(lv, 0);
        ShadowActivity.IntentForResult homepage = next(list);
        // The giver's page opens with request code 1004. After returning with RESULT_OK, the
        // ranking's own result carries backCount 1.
        assertEquals(1004, homepage.requestCode);
        NewUserInfoActivity other = start(homepage.intent);
        CoinsTest.waitUntil(() -> "小红".equals(text(other, R.id.tv_userinfo_name)));
        other.onBackPressed();
        shadowOf(list).receiveResult(homepage.intent, Activity.RESULT_OK, shadowOf(other).getResultIntent());
        list.onBackPressed();
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("backCount", 0));
    }

    @Test
    public void giftRankingEmptyAndFailureStates() throws Exception {
        login("player3", "111111", "10003");
        MyGiftListActivity empty = start(new Intent(Robolectric.setupActivity(HallHomeActivity.class), MyGiftListActivity.class));
        CoinsTest.waitUntil(() -> "我的魅力值：0".equals(text(empty, R.id.textview_title_message)));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_imageview).getVisibility());
        // The server is stopped inside try/finally so later tests find it running even if an
        // assertion here fails.
        StubServer.stop();
        try {
            MyGiftListActivity failed = start(new Intent(empty, MyGiftListActivity.class));
            View fail = failed.findViewById(R.id.empty_view);
            // The wait is for the fourth child of empty_view to appear. The extra 500 ms gives any
            // late state change time to show before the asserts.
            CoinsTest.waitUntil(() -> ((android.view.ViewGroup) fail).getChildAt(3).getVisibility() == View.VISIBLE);
            CoinsTest.idle(500);
            assertEquals(View.VISIBLE, fail.getVisibility());
            // A failure must show the failure view and hide the empty image, so a failure is not
            // mistaken for an empty ranking.
            assertEquals(View.GONE, failed.findViewById(R.id.empty_imageview).getVisibility());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void reRankMovesAGiverAndKeepsTheTop20() {
        // The adapter needs only a context, so re-ranking is checked without the server.
        GiftListItemAdapter adapter = new GiftListItemAdapter(Robolectric.setupActivity(Activity.class));
        List<GiftBean> givers = new ArrayList<>();
        // Twenty givers u0 to u19 give 100 down to 81 and hold ranks 1 to 20.
        for (int i = 0; i < 20; i++) {
            GiftBean g = new GiftBean();
            g.setUserID("u" + i);
            g.setGiveNumber(String.valueOf(100 - i));
            g.setRank(String.valueOf(i + 1));
            givers.add(g);
        }
        adapter.setGivers(givers);
        // 500 beats every giver, so u19 moves to rank 1. Then "new" at 100 ranks 2, ahead of u0's
        // equal 100. That makes 21 entries, and the list is cut to 20: u19, new, u0 to u17. u18
        // drops out and the ranks are rewritten, so u17 ends with rank "20".
        assertEquals(1, adapter.reRank("u19", 500));
        assertEquals("u19", adapter.getGivers().get(0).getUserID());
        assertEquals(2, adapter.reRank("new", 100));
        assertEquals(20, adapter.getGivers().size());
        assertEquals("u17", adapter.getGivers().get(19).getUserID());
        assertEquals("20", adapter.getGivers().get(19).getRank());
    }

    @Test
    public void localStarsShowTheCitysRankingsAndOpenAStarsPageWithTheImageSize() throws Exception {
        ProfileApiImpl.setLastChoice(place("苏州"));
        LocalStarActivity stars = Robolectric.buildActivity(LocalStarActivity.class).setup().get();
        ((ViewRootImpl) stars.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        AdapterView<?> grid = (AdapterView<?>) stars.findViewById(R.id.gv_startop);
        // The tag under id_startop on the first child shows that the item has been bound, not just
        // that the adapter is attached.
        CoinsTest.waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3
                && grid.getChildAt(0).getTag(R.id.id_startop) != null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent page = shadowOf(stars).getNextStartedActivity();
        assertEquals(LocalstarUserinfoActivaity.class.getName(), page.getComponent().getClassName());
        assertEquals("10004", page.getStringExtra("friendid"));
        // The tapped star's intent carries the image width, 48, along with the friend id.
        assertEquals(48, page.getIntExtra("imageWidth", 0));
        LocalstarUserinfoActivaity star = start(page);
        assertEquals("星光", text(star, R.id.tv_localstar_userinfo_name));

        stars.findViewById(R.id.tv_tab_celebrity).performClick();
        AdapterView<?> celebrities = (AdapterView<?>) stars.findViewById(R.id.gv_localcelebrity);
        CoinsTest.waitUntil(() -> celebrities.getAdapter() != null);
        assertEquals(10004, ((com.uc108.mobile.gamecenter.profilemodule.bean.LocalCelebrity) celebrities.getAdapter().getItem(0)).getUserID());

        // the tab's view rebuilt (as a pager does) loads again and shows each celebrity once
        android.support.v4.app.Fragment tab = stars.getSupportFragmentManager().getFragments().get(1);
        int shown = celebrities.getAdapter().getCount();
        stars.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        stars.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        AdapterView<?> rebuilt = (AdapterView<?>) stars.findViewById(R.id.gv_localcelebrity);
        CoinsTest.waitUntil(() -> rebuilt.getAdapter() != null);
        assertEquals(shown, rebuilt.getAdapter().getCount());
    }

    @Test
    public void aCityWithoutStarsOffersCertification() throws Exception {
        ProfileApiImpl.setLastChoice(place("无锡"));
        // The controller is kept so the activity can be destroyed at the end.
        org.robolectric.android.controller.ActivityController<LocalStarActivity> c = Robolectric.buildActivity(LocalStarActivity.class).setup();
        LocalStarActivity stars = c.get();
        View button = stars.findViewById(R.id.btn_null);
        // 无锡 has no stars, so the screen shows the certification button instead of a ranking.
        CoinsTest.waitUntil(() -> button.isShown());
        button.performClick();
        ShadowActivity.IntentForResult identify = next(stars);
        // Certification opens with request code 111. Passing back IdentifyActivity's result code
        // is what makes the stars screen hide the button.
        assertEquals(111, identify.requestCode);
        IdentifyActivity id = start(identify.intent);
        id.findViewById(R.id.btn_identify).performClick();
        Intent share = shadowOf(id).getNextStartedActivity();
        assertEquals(IdentifyShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("无锡", share.getStringExtra("area"));
        assertTrue(share.getStringExtra("preavator").endsWith("/img/frame_1.png"));
        shadowOf(stars).receiveResult(identify.intent, shadowOf(id).getResultCode(), null);
        assertEquals(View.GONE, button.getVisibility());
        c.destroy(); // the tabs clear the support Fragment's child manager as they detach
    }

    @Test
    public void myQrCodeShowsTheUserAndDecodesToTheUsersLink() throws Exception {
        NewMyUserinfoActivity me = Robolectric.setupActivity(NewMyUserinfoActivity.class);
        // The city is set after the screen is created but before the tap, so the popup reads it
        // when it opens.
        ProfileApiImpl.setLastChoice(place("苏州"));
        me.findViewById(R.id.btn_my_qr).performClick();
        View popup = shadowOf(me.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(ProfileManager.getInstance().getUserProfile().getNickName(), ((TextView) popup.findViewById(R.id.tv_getqr_username)).getText().toString());
        assertEquals("苏州", ((TextView) popup.findViewById(R.id.tv_getqr_address)).getText().toString());
        // Only the image controller's description is checked, for the portrait file name.
        assertTrue(((com.facebook.drawee.view.DraweeView<?>) popup.findViewById(R.id.igv_getqr_useravator)).getController().toString().contains("portrait_1.png"));
        String link = qrLink(popup);
        assertTrue(link.startsWith(RequestUtils.getBaseUrl() + "/ClientMisc/TcyAppUrl?"));
        // The link ends with player1's uid, 10001.
        assertTrue(link.endsWith("&userID=10001"));
        popup.performClick();
        // A tap on the popup's content dismisses it.
        assertTrue(!shadowOf(me.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** The text that the QR code in the QR popup's view encodes. */
    public static String qrLink(View popup) throws Exception {
        // The QR image is taken to be a BitmapDrawable; another drawable type fails with a
        // ClassCastException.
        Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((ImageView) popup.findViewById(R.id.ig_getqr_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // RGBLuminanceSource reads only RGB, so fully transparent pixels would count as black.
        // Turning them opaque white leaves only the drawn modules dark.
        for (int i = 0; i < px.length; i++) {
            px[i] = (px[i] >>> 24) == 0 ? 0xFFFFFFFF : px[i]; // the code is drawn on a clear ground
        }
        // PURE_BARCODE tells the reader that the image holds only an unrotated code, so it skips
        // finding and aligning the symbol.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(),
                qr.getHeight(), px))), java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
    }

    static UserDistrict place(String city) {
        UserDistrict d = new UserDistrict();
        d.setCityName(city);
        // An empty district name leaves only the city, so the QR popup's address shows, for
        // example, just "苏州".
        d.setDistrictName("");
        return d;
    }
}
