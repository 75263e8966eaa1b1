/*
 * Shows one newsletter passed in as a serialized extra. The title and formatted time go into text
 * views, and the HTML body is rendered in a WebView while the plain content text view is hidden.
 * Links tapped inside the body are routed to UIHelper.startEventActivity instead of loading in the
 * WebView.
 */
package com.uc108.mobile.gamecenter.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.hall.bean.NewNewsLetter;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.R;

public class NewNewsLetterDetailActivity extends BaseActivity {
	private ScrollView messageDetailSV;
	private ImageButton mBackIBtn;
	private TextView messageTitleTV;
	private TextView messageTimeTV;
	private TextView messageContentTV;
	private WebView contentWV;
	private NewNewsLetter newNewsLetter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		Bundle bundle = getIntent().getExtras();  
		// Reads the "newNewsLetter" extra; initData depends on it, so initView and initData must
		// run after this line.
		newNewsLetter = (NewNewsLetter) bundle.getSerializable("newNewsLetter");
		initView();
		initData();
	}
	
	private void initView() {
		messageDetailSV = (ScrollView) findViewById(R.id.message_detail_sv);
		mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		mBackIBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
			}
		});
		messageTitleTV = (TextView)findViewById(R.id.message_title_tv);
		messageTimeTV = (TextView)findViewById(R.id.message_time_tv);
		messageContentTV = (TextView)findViewById(R.id.message_content_tv);
		contentWV = (WebView)findViewById(R.id.message_content_wv);
		// Returning false leaves every touch event to the WebView's own handling.
		contentWV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});
		// The body is always shown as HTML, so the WebView is made visible and the plain text view
		// is removed from layout.
		contentWV.setVisibility(View.VISIBLE);
		messageContentTV.setVisibility(View.GONE);
	}
	
	private void initData() {
		messageTitleTV.setText(newNewsLetter.newsTitle);
		messageTimeTV.setText(CommonUtils.getShowDate(Long.valueOf(newNewsLetter.time)));
		contentWV.getSettings().setDefaultFontSize(15);
		// The HTML is loaded with a placeholder base URL and UTF-8 encoding; the empty last
		// argument sets the history URL.
		contentWV.loadDataWithBaseURL("fake://not/needed", newNewsLetter.newsContetnList, "text/html", "utf-8", "");
		contentWV.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after handing the URL to the event screen stops the WebView from
				// navigating away from the newsletter.
				UIHelper.startEventActivity(mContext,url , "");
				return true;
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Shows the WebView's error description in a short toast and leaves the page as it
				// is.
				Toast.makeText(NewNewsLetterDetailActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
