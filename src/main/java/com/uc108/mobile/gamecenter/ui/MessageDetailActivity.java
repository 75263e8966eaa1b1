/*
 * Shows one message passed in through the launching Intent: its title, a time line and its body.
 * onCreate reads the Serializable "message" and the "hasWebView" flag from the extras before
 * initView and initData run, since both depend on them. initView picks which body view is visible.
 * initData fills in the title and time, then renders the content either as HTML in the WebView or
 * as plain text in the TextView.
 */
package com.uc108.mobile.gamecenter.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.friend.bean.Message;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.R;

public class MessageDetailActivity extends BaseActivity {
    private ImageButton mBackIBtn;
    private ScrollView messageDetailSV;
    private TextView messageTitleTV;
    private TextView messageTimeTV;
    private TextView messageContentTV;
    private WebView contentWV;
    private Message message;
    /**
     * Chooses the body view: true renders the content as HTML in contentWV, false shows it as text
     * in messageContentTV. A missing extra reads as false.
     */
    private boolean hasWebView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // getExtras() returns null when the Intent carries no extras, so callers must always put
        // at least the message in. A missing "message" key leaves message null, and initData then
        // throws on getTitle.
        message = (Message) getIntent().getExtras().getSerializable("message");
        hasWebView = getIntent().getExtras().getBoolean("hasWebView");
        initView();
        initData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        messageDetailSV = (ScrollView) findViewById(R.id.message_detail_sv);
        mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
        mBackIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_stay,
                        R.anim.activity_finsh);
            }
        });

        messageTitleTV = (TextView) findViewById(R.id.message_title_tv);
        messageTimeTV = (TextView) findViewById(R.id.message_time_tv);
        messageContentTV = (TextView) findViewById(R.id.message_content_tv);

        contentWV = (WebView) findViewById(R.id.message_content_wv);
        contentWV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves the touch unconsumed, so the WebView still handles it
                // normally.
                return false;
            }
        });
        // Exactly one body view is visible at a time; initData fills only the one chosen here.
        if (hasWebView) {
            contentWV.setVisibility(View.VISIBLE);
            messageContentTV.setVisibility(View.GONE);
        } else {
            contentWV.setVisibility(View.GONE);
            messageContentTV.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        messageTitleTV.setText(message.getTitle());
        // When showTime is empty or "0", createTime is shown as stored. Otherwise showTime is
        // parsed as a long and formatted by CommonUtils.getShowDate, so a non-numeric value such
        // as "abc" throws NumberFormatException.
        if (TextUtils.isEmpty(message.getShowTime())
                || message.getShowTime().equals("0")) {
            messageTimeTV.setText(message.getCreateTime());
        } else {
            messageTimeTV.setText(CommonUtils
                    .getShowDate(Long.valueOf(message.getShowTime())));
        }
        if (hasWebView) {
            contentWV.getSettings().setDefaultFontSize(15);
            // The content is handed over as a UTF-8 HTML string rather than fetched from a URL;
            // the history URL is left empty.
            contentWV.loadDataWithBaseURL("fake://not/needed",
                    message.getContent(), "text/html", "utf-8", "");
            contentWV.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links tapped in the message open inside this same WebView. Returning true
                    // stops the system from passing the URL to another app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
                    // A load error only shows a short toast with the WebView's description; the
                    // page is left as it is.
                    Toast.makeText(MessageDetailActivity.this,
                            "Oh no! " + description, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            messageContentTV.setText(message.getContent());
        }
    }
}
