/*
 * Drives the chat screen's bottom panels: an extras panel for picking an image and an emotion
 * panel of 27 image buttons. Showing either panel hides the other first, and the emotion button's
 * background follows the emotion panel's state through ChatActivity. Clicks routed to onClick
 * either insert an emotion string into the activity's input, or start the album or camera activity
 * for result. The camera path first asks for camera permission through a lazily created
 * PermissionHelper. It then records the output file in cameraFile so the activity can read it back
 * through getCameraFile when REQUEST_CAMERA returns.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.Tools;
import com.ct108.tcysdk.tools.TypeAnalysisHelper;
import com.ctsnschat.tools.IMPathUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.ctpermission.PermissionCallbackAdapter;
import com.uc108.mobile.ctpermission.PermissionGroup;
import com.uc108.mobile.ctpermission.PermissionHelper;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.ui.ChatActivity;

import java.io.File;

public class ChatFootBar implements View.OnClickListener {

	private ChatActivity chatActivity;
	private LinearLayout footextra;
	private LinearLayout emotionextra;
	private boolean isfootextrashowing = false;
	private boolean isemotionextrashowing = false;
	/**
	 * Index i links three things: the view whose resource name is "emotion" + i, this slot, and
	 * TypeAnalysisHelper.emotion_String[i].
	 */
	private ImageView[] emotion = new ImageView[27];
	private static final int EMOTION_COUNT = 27;
	/**
	 * Created on the first camera request and reused afterwards, so its callback is registered
	 * only once.
	 */
	public PermissionHelper helper;

	/**
	 * 存储的照片文件
	 */
	private File cameraFile;

	
	public ChatFootBar(ChatActivity activity) {
		chatActivity = activity;
		initView();
	}
	
	private void initView() {
		footextra = (LinearLayout) chatActivity.findViewById(R.id.footextra);
		// Setting a listener makes the panel clickable, so taps on its empty area end here and are
		// only tracked.
		footextra.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		emotionextra = (LinearLayout) chatActivity.findViewById(R.id.emotionextra);
		emotionextra.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		for (int i = 0; i < EMOTION_COUNT; ++i) {
			// Ids are resolved by resource name, e.g. i = 3 looks up "emotion3", so the layout
			// must define emotion0 through emotion26.
			emotion[i] = (ImageView) chatActivity.findViewById(Utils.getIdByName("id", "emotion" + i));
			emotion[i].setOnClickListener(this);
		}
	}

	public void showFootExtraView() {
		// Hiding the emotion panel first keeps the two panels from showing at once and resets the
		// emotion button background.
		hideEmotionExtraView();
		footextra.setVisibility(View.VISIBLE);
		isfootextrashowing = true;
	}
	public void hideFootExtraView() {
		footextra.setVisibility(View.GONE);
		isfootextrashowing = false;
	}

	public void showEmotionExtraView() {
		// The foot panel is hidden first; the button then switches to the keyboard background so
		// it can be used to go back to typing.
		hideFootExtraView();
		emotionextra.setVisibility(View.VISIBLE);
		isemotionextrashowing = true;
		chatActivity.setBtnEmotionBackgroundKeyboard();
	}
	public void hideEmotionExtraView() {
		emotionextra.setVisibility(View.GONE);
		isemotionextrashowing = false;
		chatActivity.setBtnEmotionBackgroundEmotion();
	}

	public boolean getIsFootExtraShowing() {
		return isfootextrashowing;
	}
	public boolean getIsEmotionExtraShowing() {
		return isemotionextrashowing;
	}

	public File getCameraFile() {
		return cameraFile;
	}

	@SensorsDataInstrumented
	/**
	 *点击事件
	 */
	@Override
	public void onClick(View v) {
		// A rapid repeat tap is ignored and only reaches the tracking call at the end.
		if(CommonUtils.isFastDouleClick()){
		}else {
			int id = v.getId();
			// 本地图片
			if (id == R.id.localIBtn) {
				onGetPicFromAlbum();
			} else if (id == R.id.cameraIBtn) { // 照相获取
				onGetPicFromCamera();
			} else {
				// Linear search over the 27 emotion ids; on a match it tracks and returns early,
				// so the tracking call below runs only for the other branches.
				for (int i = 0; i < EMOTION_COUNT; ++i) {
					if (id == emotion[i].getId()) {
						chatActivity.addInputText(TypeAnalysisHelper.emotion_String[i]);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);

						return;
					}
				}
			}
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);


	}

	private void sendEmotionMessage(int id) {
		chatActivity.sendTextMessage("[tcysdk_emotion]=tcy_emotion_" + id);
	}

	@InjectHandlerEvent(name = "local")
	private void onGetPicFromAlbum() {
		hideFootExtraView();
		selectPicFromLocal();
	}

	@InjectHandlerEvent(name = "camera")
	private void onGetPicFromCamera() {
		if (helper==null){
			// The callback reads the helper field, which is already assigned by the time any
			// dialog callback fires.
			helper=new PermissionHelper(chatActivity, new PermissionCallbackAdapter() {
				@Override
				public String[] getUnNecessaryPermissions() {
					return PermissionGroup.PERMISSION_CAMERA;
				}

				@Override
				public void requestUnNecessaryPermissionsFail(String[] permissions) {
					helper.showUnNecessaryFailDialog("相机");
				}

				@Override
				public void requestUnNecessaryPermissionRationale(String[] permissions) {
					helper.showUnNecessaryRationaleDialog("相机");
				}

				@Override
				public void requestPermissionsSuccess() {
					//extend method,when all set ok
					hideFootExtraView();
					// Reached only after the camera permission is granted; the panel is closed
					// before the camera app opens.
					selectPicFromCamera();
				}
			});
		}
		helper.requestPermissions();

	}

	private void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		chatActivity.startActivityForResult(intent, ChatActivity.REQUEST_ALBUM);
	}

	private void selectPicFromCamera() {
		// Without external storage nothing is launched and cameraFile keeps its previous value.
		if(Tools.isExitsSdcard()) {
			// The file goes into the friend's image directory and is named username_millis.jpg,
			// e.g. "bob_123456.jpg", so each capture gets a new name.
			cameraFile = new File(IMPathUtils.getImagePath(chatActivity.getFriendId()),
					ProfileManager.getInstance().getUserProfile().getUsername() + "_" + System.currentTimeMillis() + ".jpg");
			// The parent directory is created so the camera app has somewhere to write the output.
			cameraFile.getParentFile().mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			if (Build.VERSION.SDK_INT >= 24) {
				Uri imageUri = FileProvider.getUriForFile(chatActivity, chatActivity.getApplication().getPackageName() + ".fileprovider", cameraFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			}

			chatActivity.startActivityForResult(intent, ChatActivity.REQUEST_CAMERA);
		}
	}
}
