/*
 * Lists newsletter messages from a local cache. Opening the screen clears the new-message flag and
 * marks every stored message read in the database before the list is shown. After the list is
 * loaded, it sets the all-read flag.
 */
package com.uc108.mobile.gamecenter.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.CacheHelper;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.bean.NewNewsLetter;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.db.HallDbManager;
import com.uc108.mobile.gamecenter.ui.adapter.NewNewsLetterAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewNewsLetterCenterActivity extends BaseActivity {
	private List<NewNewsLetter> messageList = new ArrayList<>();
	private ListView mMessageLV;
	private ImageButton mBackIBtn;
	private NewNewsLetterAdapter messageAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newnewsletter_center);
		// Runs before the view is built, so the unread state is cleared as soon as the screen
		// opens.
		ApiManager.getHallApi().setKeyHasNewMessageUnClick(false);
		HallDbManager.markAllMsgRead();
		initView();
		initData();
		ApiManager.getHallApi().setKeyNewsletterIsAllRead(true);
	}
	
	private void initView() {
		mMessageLV = (ListView) findViewById(R.id.message_lv);
		mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
		mBackIBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				// The custom transition runs right after finish so the closing animation replaces
				// the default one.
				overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
			}
		});
	}
	
	private void initData() {
		CacheHelper<List<NewNewsLetter>>cacheHelper = new CacheHelper<>();
		// A synchronous cache read on the main thread; a missing entry yields null, which is
		// replaced below so the adapter never gets a null list.
		messageList = cacheHelper.openObjectSync("cache_helper_newnewsletter");
		if (messageList == null) {
			messageList = new ArrayList<>();
		}
		messageAdapter = new NewNewsLetterAdapter(this, messageList);
		mMessageLV.setAdapter(messageAdapter);
	}
}
