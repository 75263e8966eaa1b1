/*
 * Exercises shared UI pieces under Robolectric: the no-network screen, CustomClickListener with
 * its local broadcast and double-click check, and HallAlertDialog built through its Builder. Each
 * test makes its own activity and drives views with performClick or synthetic key and touch
 * events. It then reads visibility, started intents, dialog state and listener records. The only
 * state that carries between calls is what the classes under test keep statically, such as
 * whatever isFastDouleClick remembers from one call to the next.
 */
package com.uc108.mobile.basecontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.uc108.mobile.basecontent.activity.NonetworkActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.listener.CustomClickListener;
import com.uc108.mobile.broadcast.BroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseContentTest {

    @Test
    public void noNetworkScreenOpensSettingsAndCloses() {
        NonetworkActivity activity = Robolectric.buildActivity(NonetworkActivity.class).setup().get();
        // One click must both start the system settings action and finish the screen.
        activity.findViewById(R.id.tvToSettings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customClickRunsTheClickAndSendsTheEverywhereBroadcast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> seen = new ArrayList<>();
        // Registered through BroadcastManager's local receiver path for the "tag_everywhere_click"
        // action, which CustomClickListener must send.
        BroadcastManager.getInstance().registerLocalReceiver(activity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction());
            }
        }, new IntentFilter("tag_everywhere_click"));
        View view = new View(activity);
        view.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onViewClick(View v) {
                seen.add("click");
            }
        });
        // performClick runs onViewClick at once. The broadcast arrives only when the main looper
        // is idled, so the recorded order is the click, then the action.
        view.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[click, tag_everywhere_click]", seen.toString());

        // Waiting 510 ms first clears the click left by performClick. The next call then reports
        // false and an immediate second call reports true, so each call counts as a click and the
        // window is shorter than 510 ms.
        Thread.sleep(510);
        assertFalse(CustomClickListener.isFastDouleClick());
        assertTrue(CustomClickListener.isFastDouleClick());
        Thread.sleep(510);
        assertFalse(CustomClickListener.isFastDouleClick());
    }

    @Test
    public void alertDialogShowsItsTextsAndButtonsCallTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };
        // An empty description hides tv_description, while the title keeps tv_title visible.
        HallAlertDialog dialog = new HallAlertDialog.Builder(activity).setTitle("标题").setDescription("")
                .setPositiveButton("确定", listener).setNegativeButton("取消", listener).show();
        View content = dialog.getContentView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.tv_description).getVisibility());
        // The positive button both records BUTTON_POSITIVE and dismisses the dialog.
        content.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());

        // With no title and no positive button, both of those views are GONE.
        dialog = new HallAlertDialog.Builder(activity).setDescription("内容").setCancelable(false)
                .setNegativeButton("取消", listener).show();
        content = dialog.getContentView();
        assertEquals(View.GONE, content.findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.btn_positive).getVisibility());
        // Because of setCancelable(false), a full back-key press leaves the dialog showing and
        // calls no listener.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        content.findViewById(R.id.btn_negative).performClick();
        assertFalse(dialog.isShowing());
        // Only the two button clicks are recorded; the back key added nothing.
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + ", " + DialogInterface.BUTTON_NEGATIVE + "]", clicks.toString());
    }

    @Test
    public void alertDialogBuilderWithAContentViewCreatesTwice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View custom = new View(activity);
        // One builder shows twice. The custom view must end up in the second dialog's
        // ll_descriptionContainer, not stay in the first.
        HallAlertDialog.Builder builder = new HallAlertDialog.Builder(activity).setContentView(custom);
        builder.show().dismiss();
        HallAlertDialog dialog = builder.show();
        assertEquals(custom.getParent(), dialog.getContentView().findViewById(R.id.ll_descriptionContainer));
    }

    @Test
    public void alertDialogsEachCallTheirOwnOutsideListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> touched = new ArrayList<>();
        // Only the first dialog gets an outside-touch listener.
        HallAlertDialog first = new HallAlertDialog.Builder(activity).setOutsideListener(new HallAlertDialog.OnTouchOutsideListener() {
            @Override
            public void onTouchOutside() {
                touched.add("first");
            }
        }).show();
        HallAlertDialog second = new HallAlertDialog.Builder(activity).show();
        // ACTION_DOWN at -1,-1 lies outside the dialog. Touching the second dialog, which has no
        // listener, must not call the first dialog's listener, so each dialog keeps its own.
        second.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, -1, 0));
        first.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, -1, 0));
        assertEquals("[first]", touched.toString());
    }
}
