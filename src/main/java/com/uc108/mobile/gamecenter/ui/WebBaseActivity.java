/*
 * Hosts a WebView screen whose setup runs in a fixed order in onCreate. initView finds the views
 * and installs the JavaScript bridge, initUrl reads the extras, initListener wires the back
 * button, initData sets the title and loads the page, and registerBroadcastReceiver is left as a
 * hook for subclasses. Subclasses reuse these protected steps with their own layout, because
 * onCreate runs them only for this exact class. Pages reach the screen through the bridge, which
 * forwards to an optional UpdateWebViewUI listener on the main thread. The back key walks the page
 * history before it leaves the screen.
 */
package com.uc108.mobile.gamecenter.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.uc108.mobile.api.hall.listener.UpdateWebViewUI;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamecenter.R;

/**
 * A web page screen (extras "url" and "title"), and the base of the app's other web screens: the
 * page loads in the web view, and it can call the screen through the "tcyapp" object.
 * Recreated by the system, it closes: its page is not restored.
 */
public class WebBaseActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    protected boolean isRecreate;
    protected WebView mWebView;
    protected TextView mTitleTv;
    protected String mUrl;
    protected String mTitle;
    private UpdateWebViewUI mUpdateUIListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the system recreated the screen, so it closes at once; the flag
        // stays readable by subclasses.
        isRecreate = savedInstanceState != null;
        if (isRecreate) {
            finish();
        } else if (getClass() == WebBaseActivity.class) {
            setContentView(R.layout.activity_base_web);
            initView();
            initUrl();
            initListener();
            initData();
            registerBroadcastReceiver();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void initView() {
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // Methods of JsBridge marked @JavascriptInterface become callable from page scripts as
        // tcyapp.updateUI and tcyapp.setDownloadButtonGone.
        mWebView.addJavascriptInterface(new JsBridge(), "tcyapp");
    }

    /** Reads the page and title from the intent; touches no view. */
    protected void initUrl() {
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
    }

    protected void initListener() {
        findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initData() {
        mTitleTv.setText(mTitle);
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    protected void registerBroadcastReceiver() {
    }

    @Override
    protected void onDestroy() {
        // Unregisters this screen from the broadcast manager on every close, whether or not
        // anything was registered.
        BroadcastManager.getInstance().unRegisterReceiver(this);
        // mWebView is still null when the screen closed on recreation before initView ran.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the web view has history, back goes to the previous page. Only when there is no
        // history does the key reach the activity's normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setUpdateUIListener(UpdateWebViewUI listener) {
        mUpdateUIListener = listener;
    }

    /** HallBroadcastManager's call for a pending H5 page: nothing in the app asks for one, so none opens. */
    public void checkNeedOpenNewH5() {
    }

    /** The page's calls, run on the main thread. */
    private class JsBridge {
        @JavascriptInterface
        public void updateUI(final String gamePackName) {
            // JavaScript calls arrive on a WebView background thread, so each one is posted to the
            // main thread before it touches the listener. With no listener set, the call is
            // dropped.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mUpdateUIListener != null) {
                        mUpdateUIListener.updateUI(gamePackName);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setDownloadButtonGone() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mUpdateUIListener != null) {
                        mUpdateUIListener.setDownloadButtonGone();
                    }
                }
            });
        }
    }
}
