/*
 * Shows a bill image read from a file path, scaled to 250 dp wide, inside a scroll view with a QR
 * code. After 100 ms the scroll view's whole content is rendered into `bitmap`. The WeChat friend,
 * Moments and QQ buttons send that image through CtShareSDK. Each share outcome is broadcast with
 * action COM_SHARETO_WX and a result code. If the file decodes to no bitmap, nothing is scheduled
 * and share taps do nothing. If the content height measures zero, the activity closes.
 */
package com.uc108.mobile.gamecenter.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.uc108.gamecenter.commonutils.utils.BitmapUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.ctsharesdk.CtShareSDK;
import com.uc108.mobile.ctsharesdk.listener.CtShareListener;
import com.uc108.mobile.ctsharesdk.tools.Utils;
import com.uc108.mobile.gamecenter.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * 游戏分享
 */
public class GameBillShareActivity extends BaseActivity implements View.OnClickListener {
    private ImageView weixinFriendIgv;
    private ImageView weixinLineIgv;
    private ImageView qqIgv;
    private ImageView qrcodeIgv;
    /**
     * Local share targets. returnShareType maps them to the SDK's type numbers.
     */
    private static final int TYPE_WEIXINFRIEND = 0;//微信好友
    private static final int TYPE_WEIXINTIMELINE = 1;//微信朋友圈
    private static final int TYPE_QQFRIEND = 2;//QQ好友
    private ScrollView scrollView;
    private ImageView gamebillIgv;
    private LinearLayout gameLL;
    private ImageView resultIgvb;
    private LinearLayout relativelayout;
    /**
     * The scaled copy of the decoded file that is shown in gamebillIgv.
     */
    private Bitmap finishBitmap;
    private ImageView ivClose;
    /**
     * First holds the decoded file, then is replaced by the rendered scroll view. shareWeChat
     * sends whatever it holds at tap time.
     */
    private Bitmap bitmap;
    private String filePath;
    private String qrString = "http://m.gamehall.example/app-download.html";
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_gamebillshareactivity);
        /*背景透明*/
        getWindow().setBackgroundDrawableResource(R.color.color_transparent);
        // Views must exist before initData sets the scaled image and schedules the capture.
        initUi();
        initData();
        CtShareSDK.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void initData() {
        filePath = getIntent().getStringExtra("gamebill");
        // A missing file only logs a stack trace. fis then stays null, and the close step is
        // skipped.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap = BitmapFactory.decodeStream(fis);
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            // The target width is 250 dp converted to pixels. The height follows the source aspect
            // ratio through zoomImg.
            finishBitmap = zoomImg(bitmap, PxUtils.dip2px(250));//中间的Bitmap
            gamebillIgv.setImageBitmap(finishBitmap);
            //延迟0.1s执行任务
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sums the heights of the direct children to get the full content height,
                    // including any part scrolled out of view. Example: children of 800 and 300 px
                    // give a bitmap 1100 px tall, as wide as the scroll view.
                    int h = 0;
                    for (int i = 0; i < scrollView.getChildCount(); i++) {
                        h += scrollView.getChildAt(i).getHeight();
                    }
                    if (h <= 0) {
                        finish();
                    } else {
                        //view生成bitmap，这里不可传本界面，要传你需要截取的布局，最终生成一个bitmap
                        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
                        // 利用Bitmap创建一个canvas
                        Canvas canvas = new Canvas(bitmap);
                        // 将scrollView中的内容画到canvas上
                        scrollView.draw(canvas);
                    }
                }
            }, 100);
        }
    }

    /**
     * Uses one scale factor, newWidth / width, for both axes, so the aspect ratio is kept.
     * Example: a 1080×1920 source scaled to 750 uses factor 0.694 and gives about 750×1333.
     * Filtering is on.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth) {//根据宽度，对原图作等比例处理
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = (((float) newWidth) / width);
        float scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    private void initUi() {
        qrcodeIgv = (ImageView) findViewById(R.id.igv_qrcode);
        // The QR image is built by the profile API from qrString.
        qrcodeIgv.setImageBitmap(getRealQrcode());
        weixinFriendIgv = (ImageView) findViewById(R.id.igv_weixinfriend);
        weixinFriendIgv.setOnClickListener(this);
        weixinLineIgv = (ImageView) findViewById(R.id.igv_weixinline);
        weixinLineIgv.setOnClickListener(this);
        qqIgv = (ImageView) findViewById(R.id.igv_qqfriend);
        qqIgv.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scv_screenshot);
        gameLL = (LinearLayout) findViewById(R.id.ll_gamebill);
        resultIgvb = (ImageView) findViewById(R.id.igv_result);
        gamebillIgv = (ImageView) findViewById(R.id.igv_gamebill);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Used for all three targets. It does nothing while bitmap is null.
     */
    private void shareWeChat(final int type) {
        if (bitmap != null) {
            LogUtil.e("cdh image byte " + bitmap.getRowBytes() * bitmap.getHeight());

            HashMap<Object, Object> cpInfo = new HashMap<Object, Object>();
            cpInfo.put("Activity", this);
            cpInfo.put(0, 1);
            // The rendered bitmap is passed through BitmapUtils.compressBitmap before it goes to
            // the SDK.
            cpInfo.put(6, BitmapUtils.compressBitmap(bitmap, 200, 2500));
            CtShareSDK.share(returnShareType(type), false, cpInfo, new CtShareListener() {
                @Override
                public void onError(int type, String info) {
                    // The toasts are posted with runOnUiThread, so they show on the main thread
                    // whichever thread the SDK calls back on. Cancel shows no toast, only the
                    // broadcast.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.share_fail), Toast.LENGTH_LONG).show();
                        }
                    });
                    sendResultBroadcast(2);
                }

                @Override
                public void onComplete(int platform, HashMap<String, Object> data) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.share_success), Toast.LENGTH_LONG).show();
                        }
                    });
                    sendResultBroadcast(1);
                }

                @Override
                public void onCancel() {
                    sendResultBroadcast(3);
                }
            });
            // Closes right after starting the share, without waiting for any callback.
            finish();
        }
    }

    private void sendResultBroadcast(int result) {
        // Listeners for this action read the "result" extra.
        Intent intent = new Intent("COM_SHARETO_WX");
        intent.putExtra("result", result);//1代表成功，2代表失败，3代表取消
        sendBroadcast(intent);
    }

    /**
     * QQ maps to 3, WeChat friend to 0 and Moments to 1. Any other value falls back to 0.
     */
    private int returnShareType(int type) {
        int shareType = 0;
        if (type == TYPE_QQFRIEND) {
            shareType = 3;
        } else if (type == TYPE_WEIXINFRIEND) {
            shareType = 0;
        } else if (type == TYPE_WEIXINTIMELINE) {
            shareType = 1;
        }
        return shareType;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Checks run in this order: the double-tap guard, then the network check, then per-button
        // analytics. Each button logs a general share event and a platform event.
        if (CommonUtils.isFastDouleClick()) {
            return;
        }
        if (!NetUtils.hasNetWork()) {
            ToastUtils.showToastNoRepeat(R.string.net_disconnect);
            return;
        }
        if (id == R.id.igv_weixinfriend) {
            EventUtil.onEvent("playtogether.myrecord.share.click");
            EventUtil.onEvent("playtogether.myrecord.share.wechat.click");
            shareWeChat(TYPE_WEIXINFRIEND);
            
        } else if (id == R.id.igv_weixinline) {
            EventUtil.onEvent("playtogether.myrecord.share.click");
            EventUtil.onEvent("playtogether.myrecord.share.moment.click");
            shareWeChat(TYPE_WEIXINTIMELINE);
            
        } else if (id == R.id.igv_qqfriend) {
            EventUtil.onEvent("playtogether.myrecord.share.click");
            EventUtil.onEvent("playtogether.myrecord.share.qq.click");
            // QQ sharing needs the QQ client installed. Otherwise only a toast is shown.
            if (Utils.isQQClientAvailable(this)) {
            	shareWeChat(TYPE_QQFRIEND);
            } else {
                ToastUtils.showToast(getString(R.string.toast_tips_uninstasll_qq), 0);
            }
        }
    }

    public Bitmap getRealQrcode() {
        return ApiManager.getProfileApi().getQrBitmap(qrString);
    }

}
