/*
 * Opens the feedback screen from its entry on the home screen and checks the conversation it
 * builds in a RecyclerView. That conversation holds the greeting, an expandable question list
 * whose answers add a pair of rows, and messages from the kefu conversation. It also holds a typed
 * question answered through StubServer, and a banner in the question list that opens a web page.
 * say turns a row into its text prefixed by the side it sits on, so one string compare checks
 * both.
 */
package com.uc108.mobile.gamecenter.friendmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctsnschat.chat.CtSnsChatConversation;
import com.ctsnschat.chat.ctchatenum.Type;
import com.ctsnschat.chat.model.ChatMessage;
import com.ctsnschat.chat.model.ChatTextMessageBody;
import com.cymevo.m.hallhomemodule.ui.HallHomeActivity;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.friendmodule.ui.FeedbackActivity;
import com.uc108.mobile.gamecenter.ui.WebBaseActivity;
import com.uc108.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The feedback screen from its entry on the home, against the stand-in server's questions.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Lays the list out at 480 by 4000 so rows are bound, and counts a negative position from the
     * end: -1 is the last row, -2 the one before it.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position < 0 ? list.getAdapter().getItemCount() + position : position);
    }

    /** The row's text, and "<" or ">" for the side it is on. */
    private static String say(RecyclerView list, int position) {
        TextView content = (TextView) row(list, position).itemView.findViewById(R.id.tv_feedback_content);
        // Left rows put Gravity.LEFT on the content's layout params; any other gravity counts as
        // the right side.
        int gravity = ((LinearLayout.LayoutParams) content.getLayoutParams()).gravity;
        return (gravity == Gravity.LEFT ? "<" : ">") + content.getText();
    }

    @Test
    public void questionsAreAnsweredAndTheBannerOpensItsPage() throws Exception {
        StubServer.start();
        UserDataCenter.getInstance().setUserData(10001, null);
        HallHomeActivity home = Robolectric.buildActivity(HallHomeActivity.class).setup().get();
        View entries = home.findViewById(com.cymevo.m.hallhomemodule.R.id.ll_entries);
        // Finds the entry by its label and clicks it; the feedback activity's intent is then read
        // from the home's shadow.
        for (int i = 0; i < ((LinearLayout) entries).getChildCount(); i++) {
            if ("客服反馈".equals(((TextView) ((LinearLayout) entries).getChildAt(i)).getText().toString())) {
                ((LinearLayout) entries).getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) feedback.findViewById(R.id.rv_feedback);
        // The list gets its adapter only after the screen has loaded, so the first row is read
        // after this wait.
        ChatActivityTest.waitFor(() -> list.getAdapter() != null);
        assertEquals("<您好，我是客服小游，请问有什么可以帮您？", say(list, 0));

        // Row 1 is the question list. Flat position 1 expands group 0, as isGroupExpanded
        // confirms, and flat position 2 then adds the question on the right and its answer on the
        // left as the last two rows.
        ExpandableListView faq = (ExpandableListView) row(list, 1).itemView;
        faq.performItemClick(faq, 1, 0);
        assertTrue(faq.isGroupExpanded(0));
        faq.performItemClick(faq, 2, 0);
        assertEquals(">忘记密码怎么办？", say(list, -2));
        assertEquals("<在登录页点击“忘记密码”，按提示用绑定的手机找回。", say(list, -1));

        // A service message as the IM client hands it over, with no attributes, shows on the left.
        ChatMessage plain = ChatMessage.getInstance(false, Type.TXT);
        plain.chatMessageBody = new ChatTextMessageBody("客服稍后联系您");
        CtSnsChatConversation.getConversation("kefu").addMessage(plain);
        ((EditText) feedback.findViewById(R.id.et_feedback_input)).setText("充值没有到账？");
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        assertEquals(">充值没有到账？", say(list, -1));
        assertEquals("<客服稍后联系您", say(list, -2));
        // The answer to the typed question comes back through the server, so it needs waitFor.
        ChatActivityTest.waitFor(() -> say(list, -1).startsWith("<到账"));

        // The question-list row is fetched again after the new rows; its banner starts
        // WebBaseActivity with a URL ending in the feedback page path.
        faq = (ExpandableListView) row(list, 1).itemView;
        faq.findViewById(R.id.iv_banner).performClick();
        Intent page = shadowOf(feedback).getNextStartedActivity();
        assertEquals(WebBaseActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(WebBaseActivity.EXTRA_URL).endsWith("/chat/feedback/page"));
    }
}
