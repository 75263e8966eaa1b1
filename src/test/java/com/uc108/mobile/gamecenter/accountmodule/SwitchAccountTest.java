/*
 * Drives SwitchAccountActivity against StubServer with two saved accounts. setUp signs in player2
 * and then player1, so player1 is current, and tearDown signs player1 back in because the server
 * keeps its signed-in user across tests. idleUntil pumps the main looper until a condition holds
 * and fails otherwise. row idles before reading a list child so adapter changes are laid out, and
 * dialogButton finds a button of the latest dialog by basecontent's ids. The tests cover
 * switching, deleting a saved account, signing out and back in through LoginActivity, and the
 * real-name dialog's input limits and checks.
 */
package com.uc108.mobile.gamecenter.accountmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.TextView;

import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.LoginActivity;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.accountmodule.ui.SwitchAccountActivity;
import com.uc108.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Switching, deleting and signing out saved accounts; the real-name dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchAccountTest {

    /**
     * Set by setUp. mList is repointed in logOut when a second activity is built.
     */
    Activity mActivity;
    RecyclerView mList;

    /**
     * Up to 250 polls of 20 ms each, about 5 s. The final assert turns a timeout into a test
     * failure.
     */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Waits until UserDataCenter reports the expected id, which can happen only after the main
     * looper runs the login's results.
     */
    static void signIn(String name, String password, int userId) throws Exception {
        Ct108UserSdk.login(name, password, null);
        idleUntil(() -> UserDataCenter.getInstance().getUserID() == userId);
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // player2 signs in first so player1 ends up current, with both accounts saved.
        signIn("player2", "654321", 10002);
        signIn("player1", "123456", 10001);
        mActivity = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
        // Idling lets the RecyclerView bind and lay out its rows before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        mList = (RecyclerView) mActivity.findViewById(R.id.accountRecyclerView);
    }

    /** The server keeps its signed-in user for the whole run: leave the seed's one. */
    @After
    public void tearDown() throws Exception {
        signIn("player1", "123456", 10001);
    }

    /**
     * getChildAt indexes attached rows, so this matches an adapter position only while every row
     * fits on screen.
     */
    View row(int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return mList.getChildAt(i);
    }

    static View dialogButton(boolean positive) {
        return ShadowDialog.getLatestDialog().findViewById(positive ? com.uc108.mobile.basecontent.R.id.btn_positive
                : com.uc108.mobile.basecontent.R.id.btn_negative);
    }

    @Test
    public void switchAccount() throws Exception {
        // Four items: two accounts, then an add-account row at index 2 and a row with exitButton
        // at index 3. The current account is first and carries the selection mark.
        assertEquals(4, mList.getAdapter().getItemCount());
        assertEquals("快乐玩家", ((TextView) row(0).findViewById(R.id.nickNameTextView)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.selectUserImageView).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.selectUserImageView).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.addUserTextView).getVisibility());
        ((ViewRootImpl) mActivity.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        CtSimpleDraweView portrait = (CtSimpleDraweView) row(0).findViewById(R.id.userHeadCtSimpleDraweView);
        idleUntil(portrait.getHierarchy()::hasImage);

        // Tapping the other account switches to 10002. The list then shows the new current account
        // in row 0.
        row(1).performClick();
        idleUntil(() -> UserDataCenter.getInstance().getUserID() == 10002);
        assertEquals("小红", ProfileManager.getInstance().getUserProfile().getNickName());
        assertEquals("小红", ((TextView) row(0).findViewById(R.id.nickNameTextView)).getText().toString());

        // The add-account row opens LoginActivity.
        row(2).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteSavedAccount() throws Exception {
        // The first click enters edit mode: delete controls are never shown on the add row, and
        // exitButton is hidden.
        mActivity.findViewById(R.id.editTextView).performClick();
        assertEquals(View.GONE, row(2).findViewById(R.id.deleteAccountLinearLayout).getVisibility()); // 添加账号
        assertEquals(View.GONE, row(3).findViewById(R.id.exitButton).getVisibility());
        // The second click leaves edit mode: exitButton shows again and the delete controls hide.
        // The third click turns edit mode back on.
        mActivity.findViewById(R.id.editTextView).performClick(); // 完成
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.exitButton).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.deleteAccountLinearLayout).getVisibility());
        mActivity.findViewById(R.id.editTextView).performClick();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.deleteAccountLinearLayout).getVisibility());
        // The first delete is cancelled with the negative button and the second with the back key.
        // Neither removes an account or a row.
        row(1).findViewById(R.id.deleteAccountLinearLayout).performClick();
        dialogButton(false).performClick();
        row(1).findViewById(R.id.deleteAccountLinearLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals(2, Ct108UserSdk.getSavedAccounts().size());
        assertEquals(4, mList.getAdapter().getItemCount());

        // Confirming removes player2 in row 1. That leaves player1, 10001, and one list item
        // fewer.
        row(1).findViewById(R.id.deleteAccountLinearLayout).performClick();
        dialogButton(true).performClick();
        assertEquals(1, Ct108UserSdk.getSavedAccounts().size());
        assertEquals(3, mList.getAdapter().getItemCount());
        assertEquals(10001, Ct108UserSdk.getSavedAccounts().get(0).UserId);
    }

    @Test
    public void logOut() throws Exception {
        // Seeds one friend so that clearing the friend list on sign-out can be checked.
        com.ct108.tcysdk.data.GlobalData.friendlist.add(new com.ct108.tcysdk.data.struct.FriendData()); // an IM session's friends
        row(3).findViewById(R.id.exitButton).performClick();
        dialogButton(true).performClick();
        idleUntil(() -> !IdentityManager.getInstance().hasSignedIn());
        assertEquals(0, UserDataCenter.getInstance().getUserID());
        assertTrue(com.ct108.tcysdk.data.GlobalData.friendlist.isEmpty());
        // Sign-out sets login_out in the "account" preferences and opens LoginActivity.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).getBoolean("login_out", false));
        assertEquals(LoginActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        // signed out, 添加账号 opens the sign-in form, and signing in there adds the account
        ActivityController<SwitchAccountActivity> again = Robolectric.buildActivity(SwitchAccountActivity.class).setup();
        mList = (RecyclerView) again.get().findViewById(R.id.accountRecyclerView);
        row(2).performClick();
        Intent open = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();
        // The form is read by position: the content's first child holds the name field, the
        // password field and the submit button in that order, so this depends on that layout.
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("player3");
        ((EditText) form.getChildAt(1)).setText("111111");
        form.getChildAt(2).performClick();
        idleUntil(login::isFinishing);
        // Pausing and resuming makes the screen reread the saved accounts, which now number one
        // more than at the start, with player3 first.
        again.pause().resume();
        assertEquals(5, mList.getAdapter().getItemCount());
        assertEquals("player3", ((TextView) row(0).findViewById(R.id.nickNameTextView)).getText().toString());
    }

    @Test
    public void realNameDialog() throws Exception {
        // player3 is signed in because, unlike player2 checked at the end, it is not yet verified.
        signIn("player3", "111111", 10003);
        Dialog dialog = ApiManager.getAccountApi().showIdcardAuthorDialog(mActivity, false, false);
        dialog.show();
        EditText name = (EditText) dialog.findViewById(R.id.et_name);
        EditText idCard = (EditText) dialog.findViewById(R.id.et_idcard);
        TextView tips = (TextView) dialog.findViewById(R.id.tv_errortips);
        // Eighteen characters are appended but the name field keeps only 15.
        name.getText().append("王五王五王五王五王五王五王五王五王五");
        assertEquals(15, name.length());
        // The ID field drops spaces and lowercase letters and stops at 18 characters. "1101 01ab"
        // keeps "110101"; adding 13 digits would make 19, so the last "9" is cut.
        idCard.getText().append("1101 01ab");
        idCard.getText().append("1990030700119");
        assertEquals("110101199003070011", idCard.getText().toString());
        // A 17-digit number fails the local length check at once, with no idling.
        idCard.getText().replace(0, 18, "11010119900307001");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(mActivity.getString(R.string.text_idcard_number_error), tips.getText().toString());

        name.setText("王五");
        // This 18-character number passes the local check and its rejection arrives only after
        // idling, while the dialog stays open.
        idCard.setText("01010119900307001X");
        dialog.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> tips.getText().toString().equals("身份证号码格式错误"));
        assertTrue(dialog.isShowing());

        // A number that is accepted closes the dialog, shows the success toast and marks the
        // profile as real-name verified.
        idCard.setText("11010119900307001X");
        dialog.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertEquals(mActivity.getString(R.string.toast_idcard_author_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ProfileManager.getInstance().getUserProfile().isRealNameAuthention());

        // For an already-verified user, submitting empty fields closes the dialog at once, with no
        // idling.
        signIn("player2", "654321", 10002);
        Dialog verified = ApiManager.getAccountApi().showIdcardAuthorDialog(mActivity, false, false);
        verified.show();
        verified.findViewById(R.id.btn_submit).performClick();
        assertFalse(verified.isShowing());
    }
}
