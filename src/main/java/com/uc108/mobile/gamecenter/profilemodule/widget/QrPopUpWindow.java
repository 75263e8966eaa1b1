/*
 * Builds a QR-code popup for the logged-in user. The constructor inflates the layout, binds the
 * views, fills them and displays the popup in one pass. The QR payload is a fixed server URL with
 * the user ID appended, which the zxing Encoder renders into a bitmap. The bitmap is shown beside
 * the user's nickname, the address text passed in and the avatar.
 */
package com.uc108.mobile.gamecenter.profilemodule.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.github.yoojia.zxing.qrcode.Encoder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.mobile.basecontent.utils.DefaultPortraitUtils;
import com.uc108.mobile.gamecenter.profilemodule.R;

/**
 * Constructing this class shows it: a full-screen, focusable popup with the user's QR code.
 * Tapping the content dismisses it.
 */
public class QrPopUpWindow extends PopupWindow{
	private View contentView;
	private ImageView qrCodeImageView;
	private TextView userNameTextView,addressTextView;
	private CtSimpleDraweView userAvatarImageView;
	/**
	 * getRealQrcode appends the user ID to the end of this string, so the ID becomes the value of
	 * its final userID parameter.
	 */
	private String qrString = RequestUtils.getBaseUrl() + "/ClientMisc/TcyAppUrl?os=1&tcyVersion=&tcyCode=&soVersion=&tcyPromoter=&userID=";
	/**
	 * Field initializers run right after the super constructor returns and before the constructor
	 * body, so userid and username are set by the time setContent reads them. Both are taken from
	 * the profile once, at construction.
	 */
	private String userid = ProfileManager.getInstance().getUserProfile().getUserId() + "";
	private String username = ProfileManager.getInstance().getUserProfile().getNickName();;
	private String address,userAvatarUri;

	public QrPopUpWindow( Context context,View aView,String addressString,String userAvatarUrl) {
		// The popup matches its parent in both directions and is made focusable through the last
		// argument.
		super(LayoutInflater.from(context).inflate(R.layout.popwindow_getqr, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		address = addressString;
		userAvatarUri = userAvatarUrl;
		contentView = getContentView();
		// init must run before setContent, because setContent writes to the views that init looks
		// up.
		init();
		setContent();
		final android.widget.PopupWindow popupWindow = this;
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch continue to the popup's normal handling.
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.qr_window_bg));
		// Shown centred in the window that holds aView, with no offset.
		popupWindow.showAtLocation(aView, Gravity.CENTER, 0, 0);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Dismissed through the captured popupWindow reference, since `this` inside the
				// anonymous listener refers to the listener itself.
				popupWindow.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	private void setContent() {
		qrCodeImageView.setImageBitmap(getRealQrcode(userid));
		userNameTextView.setText(username);
		addressTextView.setText(address);
		DefaultPortraitUtils.loadPortrait(userAvatarImageView,userAvatarUri,ProfileManager.getInstance().getUserProfile().getGender());
	}
	
	private void init(){
		qrCodeImageView = ((ImageView) contentView.findViewById(R.id.ig_getqr_qrcode));
		userNameTextView = ((TextView) contentView.findViewById(R.id.tv_getqr_username));
		addressTextView = ((TextView) contentView.findViewById(R.id.tv_getqr_address));
		userAvatarImageView = ((CtSimpleDraweView) contentView.findViewById(R.id.igv_getqr_useravator));
	}

	/**
	 * Encodes qrString followed by the given ID. A new Encoder is built on each call and produces
	 * a 200x200 bitmap with opaque black modules and no padding.
	 */
	public Bitmap getRealQrcode(String userid){
		Encoder encoder = new Encoder.Builder()
				.setBackgroundColor(0xffffff)
				.setCodeColor(0xff000000)
				.setOutputBitmapWidth(200)
				.setOutputBitmapHeight(200)
				.setOutputBitmapPadding(0)
				.build();
		return encoder.encode(qrString + userid);
	}

	public void doNothing() {}
}
