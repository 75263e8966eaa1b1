/*
 * Drives the recording overlay inside a given chat layout. It switches between a recording panel
 * and an error panel, shows one of six loudness images, and swaps the hint between the
 * swipe-up-to-cancel and release-to-cancel texts. Both panels get click listeners that do nothing
 * but track the tap, so taps on them are consumed.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.view;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.tcysdk.dialog.base.DialogBase;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.gamecenter.friendmodule.R;

/**
 * 录音提示框的view
 */
public class RecordVoiceView extends DialogBase {

    private View recording;
    
    private View recordError;
    private View mainLayout;

    /**
     * Six level images, looked up in init by the names ic_record0 to ic_record5; refreshLondness
     * shows at most one of them at a time.
     */
    private ImageView[] londness = new ImageView[6];
    private TextView recordTextTv;
    /**
     * Index of the level image last shown. It starts at 5, so a first refreshLondness with 5 or
     * more changes nothing.
     */
    private int num;
    
    public RecordVoiceView(RelativeLayout mainLayout) {
        this.mainLayout = mainLayout;
        init();
    }

    private void init() {
        recordError = mainLayout.findViewById(R.id.chat_record_error);
        recording = mainLayout.findViewById(R.id.chat_recording);

        recordTextTv = (TextView) recording.findViewById(R.id.tv_record_text);
        
        // 拦截点击，不做处理
        recording.setOnClickListener(new View.OnClickListener() {
            
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        recordError.setOnClickListener(new View.OnClickListener() {
            
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        for (int i = 0; i < 6; i++) {
            londness[i] = (ImageView)findViewById(mainLayout, Utils.getIdByName("id", "ic_record" + i));
        }
        num = 5;
    }

    /**
     * 显示录音错误的提示，500毫秒后隐藏
     */
    public void showRecordErrorDialog() {
        // The error panel replaces the recording panel and is hidden 500 ms later by a Handler
        // tied to the calling thread's looper. This method must therefore run on a thread that has
        // a looper, such as the UI thread.
        recording.setVisibility(View.GONE);
        recordError.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                recordError.setVisibility(View.GONE);
            }
        }, 500);

    }

    /**
     * 显示正在录音的dialog
     */
    public void showRecordingView() {
        recordError.setVisibility(View.GONE);
        recording.setVisibility(View.VISIBLE);
    }

    public void hideRecordingView() {
        recording.setVisibility(View.GONE);
    }


    public void refreshLondness(int num) {
        // Levels of 5 or more clamp to the top image, so 7 shows ic_record5. A negative level
        // matches no index and hides all six. Nothing is redrawn when the level equals the one
        // last shown.
        if(num>=5) {
            num = 5;
        }
        if (this.num != num) {
            for (int i = 0; i < londness.length; i++) {
                if(num==i) {
                    londness[i].setVisibility(View.VISIBLE);
                }
                else {
                    londness[i].setVisibility(View.INVISIBLE);
                }
            }
            this.num = num;
        }
    }
    /**
     * 录音时与取消时的提示文字状态
     */
    public void showCancelText(boolean isCancel) {
        // When cancelling, the release hint is shown on a red background; otherwise the swipe-up
        // hint is shown and the background is cleared.
        if (isCancel) {
            recordTextTv.setText("松开手指，取消发送");
            recordTextTv.setBackgroundResource(R.drawable.ic_red_btn_bg);
        } else {
            recordTextTv.setText("手指上滑，取消发送");
            recordTextTv.setBackgroundDrawable(null);
        }
    }

    public void backToLastDialog() {

    }
}
