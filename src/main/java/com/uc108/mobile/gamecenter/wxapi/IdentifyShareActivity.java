/*
 * Shows one of three vote-recruiting dialogs, chosen by the intent's "type" extra, and shares a
 * link to a vote page on WeChat. onCreate copies the user's age, sex, area and avatar extras into
 * fields. initUI then inflates the matching ViewStub and routes its buttons to onClick. A share
 * button checks the network before shareWeChat builds the link once through initUrl, fills a keyed
 * payload, hands it to CtShareSDK and finishes the activity. The outcome reaches other components
 * only through the COM_SHARETO_WX broadcast. getResources keeps the font scale at its default for
 * everything the activity loads.
 */
package com.uc108.mobile.gamecenter.wxapi;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.RequestUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.ctsharesdk.CtShareSDK;
import com.uc108.mobile.ctsharesdk.listener.CtShareListener;
import com.uc108.mobile.gamecenter.R;

import java.text.DecimalFormat;
import java.util.HashMap;

public class IdentifyShareActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton cancelIbt;
    private ImageButton wantWxLineIbt;
    private ImageButton wantWxFriendIbt;
    private ImageButton inWxLineIbt;
    private ImageButton inWxFriendIbt;
    /**
     * Starts as the bare vote-page path. initUrl replaces it with the full link including the
     * query string.
     */
    private String shareUrl = RequestUtils.getUserUrl() + "/activity/vote/";
    private int type;
    private Button suerBtn;
    private View startIdentifyView;
    private View inIdentifyView;
    private View identifySuccessView;
    private String area;
    private String avator;
    private String preavator;
    private int sex;
    private int age;
    /**
     * Set to 1 once initUrl has run, so a second share does not append the query string again.
     */
    private int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identifyshare);
        CtShareSDK.init(this);
        // The profile extras are only read here and are used later by initUrl when it builds the
        // link.
        age = getIntent().getIntExtra("age",0);
        sex = getIntent().getIntExtra("sex",0);
        avator = getIntent().getStringExtra("avator");
        preavator = getIntent().getStringExtra("preavator");
        area = getIntent().getStringExtra("area");
        // Defaults to -1 when absent, and initUI then inflates no dialog at all.
        type = getIntent().getIntExtra("type",-1);
        initUI(type);
    }

    /**
     * Each type inflates its own ViewStub. Only the views in that stub exist afterwards, so the
     * wantWx*, inWx* or suerBtn fields stay null for the other types.
     */
    private void initUI(int type) {
        if (type == 0) {
            int totalNum = getIntent().getIntExtra("totalNum",8);
            startIdentifyView = ((ViewStub)findViewById(R.id.vs_dialog_wantidentify)).inflate();
            wantWxLineIbt = (ImageButton) startIdentifyView.findViewById(R.id.ibt_wantidentify_weixinline);
            wantWxFriendIbt = (ImageButton) startIdentifyView.findViewById(R.id.ibt_wantidentify_weixinfriend);
            cancelIbt = (ImageButton) startIdentifyView.findViewById(R.id.btn_cancel);
            TextView totalNumTv= startIdentifyView.findViewById(R.id.tv_wantidentify_totalnum);
           totalNumTv.setText("召集"+totalNum+"个小伙伴帮忙投票即可参与上榜");
            cancelIbt.setOnClickListener(this);
            wantWxFriendIbt.setOnClickListener(this);
            wantWxLineIbt.setOnClickListener(this);
        } else if(type == 1) {
            int totalNum = getIntent().getIntExtra("totalNum",8);
            int curNum = getIntent().getIntExtra("curNum",0);
            int needNum = totalNum-curNum;
            inIdentifyView = ((ViewStub)findViewById(R.id.vs_dialog_inidentify)).inflate();
            inWxLineIbt = (ImageButton)inIdentifyView.findViewById(R.id.ibt_inidentify_weixinline);
            inWxFriendIbt = (ImageButton)inIdentifyView.findViewById(R.id.ibt_inidentify_weixinfriend);
            cancelIbt = inIdentifyView.findViewById(R.id.btn_cancel);
            TextView progressTv = (TextView) inIdentifyView.findViewById(R.id.tv_inidentify_progress_);
            ProgressBar progressBar = (ProgressBar) inIdentifyView.findViewById(R.id.pb_inidentify_progress);
            // Progress holds the percentage still missing, not the share done. For example,
            // totalNum 8 and curNum 2 give 100 - 200/8 = 75. A totalNum of 0 leaves it at 0.
            double progress = 0;
            if(totalNum!=0) {
                 progress = 100-curNum*100 * 1.0 / totalNum;
            }
            // The "#" pattern drops the fraction using DecimalFormat's default half-even rounding.
            // For example, curNum 3 of 8 gives 62.5, which formats as "62".
            DecimalFormat df =new DecimalFormat("#");
            String mprogress = df.format(progress);
            if(curNum == 0) {
                progressTv.setText("加油！");
            }else{
                progressTv.setText( "加油！"+"还剩"+mprogress+"%");
            }
            // The bar shows the completed part. With 75 remaining it is set to 25, and with
            // totalNum 0 it is set to 100.
            progressBar.setProgress(100-Integer.parseInt(mprogress));
            TextView tip1Tv = (TextView) inIdentifyView.findViewById(R.id.tv_tips1);
            tip1Tv.setText("还需要"+needNum+"个小伙伴投票~");
            cancelIbt.setOnClickListener(this);
            inWxLineIbt.setOnClickListener(this);
            inWxFriendIbt.setOnClickListener(this);
        }else if(type==2){
            identifySuccessView = ((ViewStub)findViewById(R.id.vs_dialog_identifysuccess)).inflate();
            suerBtn=identifySuccessView.findViewById(R.id.btn_sure);
            suerBtn.setOnClickListener(this);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Every exit from onClick, including this early one, records the click with the Sensors
        // helper before returning.
        if (CommonUtils.isFastDouleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        switch (view.getId()) {
            // The WeChat friend buttons from both dialogs share one path, and so do the moments
            // buttons below. Either path is blocked with a toast when there is no network.
            case R.id.ibt_inidentify_weixinfriend:
            case R.id.ibt_wantidentify_weixinfriend:
                if(!NetUtils.hasNetWork()){
                    ToastUtils.showToastNoRepeat(R.string.net_disconnect);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                shareWeChat(false);
                break;
            case R.id.ibt_inidentify_weixinline:
            case R.id.ibt_wantidentify_weixinline:
                if(!NetUtils.hasNetWork()){
                    ToastUtils.showToastNoRepeat(R.string.net_disconnect);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                shareWeChat(true);
                break;
            // Both the cancel and sure buttons just close the activity. No result broadcast is
            // sent for them.
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_sure:
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 分享至微信
     *
     * @param moments true 朋友圈  ， false  好友（会话）
     */
    private void shareWeChat(boolean moments) {
        EventUtil.onEvent("event_number_click_share");
        HashMap<Object, Object> hashMap = new HashMap<>();
        //面板类型
        hashMap.put(0, 2);
        // Builds the query string only on the first share. Later calls reuse the finished link.
        if (tag == 0) {
            initUrl();
        }
        //跳转链接
        hashMap.put(8, shareUrl);
        //分享文字内容
        hashMap.put(3, "在同城游，成为明星只需要动动手指就行！帮我完成本地认证，一步一步走向星光大道！");
        //分享图片内容
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // Scales to 100x100 only when both sides exceed 100. The original is then recycled because
        // only the scaled copy goes into the payload.
        if (bitmap.getHeight() > 100 && bitmap.getWidth() > 100) {
            //缩小图片
            Bitmap bitmapTemp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            hashMap.put(6, bitmapTemp);
            bitmap.recycle();
        } else {
            hashMap.put(6, bitmap);
        }
        //分享标题内容
        hashMap.put(1, "想拥有“明星”认证，成为网红，只需要……");

        // The first argument selects moments (1) or a chat (0), following moments. The listener
        // reports error, success or cancel as broadcast results 2, 1 and 3.
        CtShareSDK.share(moments ? 1 : 0, false, hashMap, new CtShareListener() {
            @Override
            public void onError(int type, String msg) {
                // Toasts are posted through mContext.runOnUiThread so they are shown on the UI
                // thread whichever thread the callback runs on.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLongToastNoRepeat(R.string.share_fail);
                    }
                });
                sendResultBroadcast(2);
            }

            @Override
            public void onComplete(int type, HashMap<String, Object> data) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtils.showLongToastNoRepeat(R.string.share_success);
                    }
                });
                sendResultBroadcast(1);
                EventUtil.onEvent("event_number_success_share");
            }

            @Override
            public void onCancel() {
                sendResultBroadcast(3);
            }
        });
        // The activity closes right after the share call, without waiting for the listener.
        finish();
    }

    /**
     * Receivers tell the outcome apart by the integer "result" extra: 1 for success, 2 for error,
     * 3 for cancel.
     */
    private void sendResultBroadcast(int result) {
        Intent intent = new Intent("COM_SHARETO_WX");

        intent.putExtra("result", result);
        sendBroadcast(intent);
    }


    private void initUrl() {
        StringBuffer urlSb = new StringBuffer();
        urlSb.append(shareUrl);
        // The nickname, area and avatar values are URI-encoded. The numeric user id, sex and age
        // are appended as they are.
        urlSb.append("?username=" + Uri.encode(ProfileManager.getInstance().getUserProfile().getNickName()));
        urlSb.append("&userid=" + ProfileManager.getInstance().getUserProfile().getUserId());
        urlSb.append("&area=" + Uri.encode(area));
        urlSb.append("&avator=" + Uri.encode(avator));
        urlSb.append("&preavator=" + Uri.encode(preavator));
        urlSb.append("&sex=" + sex);
        urlSb.append("&age=" + age);
        shareUrl = urlSb.toString();
        tag = 1;
    }

    //保持默认字体大小，不随系统字体缩放
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called here only for its side effect of resetting the font scale to
        // default.
        if(newConfig.fontScale != 1 ) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // setToDefaults resets every field of the new configuration, not only fontScale, and
        // updateConfiguration applies it to the shared Resources object.
        if(res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

}
