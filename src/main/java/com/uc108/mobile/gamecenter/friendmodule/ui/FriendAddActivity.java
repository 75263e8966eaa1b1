/*
 * Lets the user send a friend request, with an editable greeting and an optional number of
 * flowers, to the user passed in the intent. onCreate reads the target, the source label and the
 * list position from the intent and the flower count from the profile, then builds the views and
 * listeners. Both the send button and the flower panel's send action lead to addFriendWithFlower,
 * which checks the flower balance, posts the request and, on success, returns RESULT_OK with the
 * position and closes. A target who is already a friend ends the screen with the same result and
 * no request.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.gamecenter.commonutils.utils.AndroidInputBoard;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.StringUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.widget.flowerview.SendFlowerView;
import com.uc108.mobile.api.profile.bean.UserGoods;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.request.FriendRequestManager;
import com.uc108.mobile.gamecenter.friendmodule.utils.FriendUtils;

import org.json.JSONObject;

/**
 * 添加好友
 */
public class FriendAddActivity extends BaseActivity {

    /**
     * 返回结果中携带的点击位置
     */
    public static final String CLICK_POSITION = "clickPostion";

    /**
     * Source labels passed in under FROM_STR and forwarded with the request; a missing or empty
     * extra becomes FROM_ELSE.
     */
    public final static String FROM_SCAN = "扫一扫";
    public final static String FROM_RECOM = "推荐好友";
    public final static String FROM_NEARBY = "附近的人";
    public final static String FROM_COMMENT = "评论";
    public final static String FROM_USER_HOME = "他人主页";
    public final static String FROM_STRANGE_MSG = "陌生人私信";
    public final static String FROM_ELSE = "其他";
    public final static String FROM_SEARCH = "搜索";
    public final static String FROM_LOCALSTAR = "本地明星";
    /**
     * 请求添加好友的来源
     */
    public final static String FROM_STR = "fromStr";

    /**
     * 被搜索的好友
     */
    public static final String SEARCHER_USER_DATA = "searchUserData";

    private EditText messageET;
    private TextView sendTV;
    private SendFlowerView mSendFlowerView;
    private ImageView selectFlowerIV;
    private LinearLayout flowerLL;
    private ImageButton mBackIBtn;

    /**
     * True while flowers are chosen and the flower panel is shown; decides whether the send button
     * sends the panel's count or zero.
     */
    private boolean isSelectFlower = false;

    /**
     * Target user from the intent; when null, both send actions return without doing anything.
     */
    private SearchUserData searchUserData;
    private String fromStr;
    /**
     * Read once in onCreate and used for the default selection, the panel reset and the balance
     * check.
     */
    private int myFlowerCount = 0;

    /**
     * Last greeting text seen by the text watcher.
     */
    private String lastInputString = "";
    /**
     * List position echoed back to the caller under CLICK_POSITION; 0 when the extra is absent.
     */
    private int mClickPostion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_add);
        // getSerializableExtra yields null when no user was passed, which the send paths check
        // for.
        searchUserData = (SearchUserData) getIntent().getSerializableExtra(SEARCHER_USER_DATA);
        fromStr = getIntent().getStringExtra(FROM_STR);
        if (TextUtils.isEmpty(fromStr)) {
            fromStr = FROM_ELSE;
        }
        mClickPostion = getIntent().getIntExtra(CLICK_POSITION, 0);
        myFlowerCount = ApiManager.getProfileApi().getFlowerCounts();
        initView();
        initListener();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initView() {
        mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
        mBackIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        messageET = (EditText) findViewById(R.id.et_friend_message);
        // The greeting starts as the i_am text followed by the user's nickname, with the cursor
        // then moved to its end.
        messageET.setText(getString(R.string.i_am) + ProfileManager.getInstance().getUserProfile().getNickName());
        sendTV = (TextView) findViewById(R.id.tv_send);
        messageET.setSelection(messageET.getText().length());

        selectFlowerIV = (ImageView) findViewById(R.id.iv_select_flower);
        flowerLL = (LinearLayout) findViewById(R.id.ll_flower);
        mSendFlowerView = (SendFlowerView) findViewById(R.id.send_flower_view);
        // With at least one flower, flowers are selected and the panel shown by default; with zero
        // or fewer the panel starts hidden.
        if (myFlowerCount > 0) {
            isSelectFlower = true;
            selectFlowerIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_flower_select));
            mSendFlowerView.setVisibility(View.VISIBLE);
        } else {
            isSelectFlower = false;
            selectFlowerIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_flower_unselect));
            mSendFlowerView.setVisibility(View.GONE);

        }
    }

    /**
     * 增加监听
     */
    private void initListener() {
        mSendFlowerView.setCloseListener(closeListener);
        mSendFlowerView.setSendFlowerListener(sendFlowerListener);
        // Toggles the flower selection: selecting hides the keyboard, shows the panel and resets
        // it to the current balance; unselecting just hides the panel.
        flowerLL.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (isSelectFlower) {
                    isSelectFlower = false;
                    selectFlowerIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_flower_unselect));
                    mSendFlowerView.setVisibility(View.GONE);
                } else {
                    isSelectFlower = true;
                    selectFlowerIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_flower_select));
                    disMissInputMethod();
                    mSendFlowerView.setVisibility(View.VISIBLE);
                    mSendFlowerView.resetFlowerCount(myFlowerCount);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        messageET.addTextChangedListener(textWatcher);
        sendTV.setOnClickListener(sendClickListener);
    }


    /**
     * num is the number of flowers to attach, 0 for a plain request. With a balance of 3, num 5
     * gives 3 - 5 = -2, so the dialog is dismissed and a not-enough-flowers toast is shown without
     * sending; num 3 gives 0 and the request goes out.
     */
    private void addFriendWithFlower(int num) {
        if (myFlowerCount - num < 0) {
            dismissProgressDialog();
            ToastUtils.showToastNoRepeat(getString(R.string.no_enough_flower));
            return;
        }
        // The text currently in the greeting box and the source label are sent with the target's
        // FriendId.
        FriendRequestManager.addFriendWithFlower(num, searchUserData.FriendId, messageET.getText().toString(), fromStr, new JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject, BaseResponse baseResponse) {
                dismissProgressDialog();
                // A null body is treated as a network error.
                if (jsonObject == null) {
                    ToastUtils.showToastNoRepeat(R.string.network_error);
                } else {
                    boolean successed = jsonObject.optBoolean("Successed");
                    String message = jsonObject.optString("Message");
                    // Data holds the user's goods; when present, its number is written back as the
                    // profile flower count whether or not the request succeeded.
                    String userGoodsStr = jsonObject.optString("Data");
                    UserGoods goods = null;
                    if (!TextUtils.isEmpty(userGoodsStr)) {
                        goods = new Gson().fromJson(userGoodsStr, new TypeToken<UserGoods>() {
                        }.getType());
                    }
                    if (goods != null) {
                        ApiManager.getProfileApi().setFlowerCounts((int) goods.getNumber());
                    }
                    // On failure the server message is shown after StringUtils.removeLetters, and
                    // the screen stays open for another try.
                    if (!successed) {
                        EventUtil.onEvent("add_friend_fail");
                        ToastUtils.showToastNoRepeat(StringUtils.removeLetters(message));
                    } else {
                        EventUtil.onEvent("add_friend_success");
                        ToastUtils.showToastNoRepeat(R.string.add_friend_message);
                        // On success the caller gets RESULT_OK with the clicked position and the
                        // screen closes.
                        Intent intent = new Intent();
                        intent.putExtra(CLICK_POSITION, mClickPostion);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onError(int i, Exception e, BaseResponse baseResponse) {
                ToastUtils.showToastNoRepeat(R.string.network_error);
                dismissProgressDialog();
            }
        });
    }

    private void disMissInputMethod() {
        // The keyboard is dismissed only when the input method service is available.
        InputMethodManager ims = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ims != null) {
            AndroidInputBoard.dismissInputMethod(messageET);
        }
    }

    /**
     * Sets RESULT_OK with the clicked position; the caller still has to finish.
     */
    private void putResult() {
        Intent intent = new Intent();
        intent.putExtra(CLICK_POSITION, mClickPostion);
        setResult(RESULT_OK, intent);
    }

    /**
     * *****************************************************************************************
     * **************************************事件监听*********************************************
     * *****************************************************************************************
     */
    SendFlowerView.CloseListener closeListener = new SendFlowerView.CloseListener() {
        // Closing the panel clears the flower selection the same way as unselecting it through the
        // toggle.
        @Override
        public void close() {
            isSelectFlower = false;
            selectFlowerIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_flower_unselect));
            mSendFlowerView.setVisibility(View.GONE);
        }
    };

    /**
     * Send action from the flower panel; unlike the send button it does not check the greeting for
     * emptiness. A null target does nothing, and an existing friend ends the screen with
     * RESULT_OK. Otherwise, unless the tap follows the previous one too quickly, a progress dialog
     * is shown and the chosen count is sent.
     */
    SendFlowerView.SendFlowerListener sendFlowerListener = new SendFlowerView.SendFlowerListener() {
        @Override
        public void sendFlower(int num) {
            if (searchUserData == null) {
                return;
            }
            if (FriendUtils.isFriendAndNotDeleted(searchUserData.FriendId)) {
                ToastUtils.showToastNoRepeat(R.string.already_friend);
                Intent intent = new Intent();
                intent.putExtra(CLICK_POSITION, mClickPostion);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if (!CommonUtils.isFastDouleClick()) {
                    showProgressDialog(R.string.accepting);
                    addFriendWithFlower(num);
                }
            }
        }
    };

    /**
     * Checks run in order: no target, already a friend, fast double tap, blank greeting. Each
     * early exit still records the click once, as does the normal path at the end.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (searchUserData == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (FriendUtils.isFriendAndNotDeleted(searchUserData.FriendId)) {
                ToastUtils.showToastNoRepeat(R.string.already_friend);
                putResult();
                finish();
            } else {
                if (CommonUtils.isFastDouleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Whitespace-only greetings count as empty, so a greeting of two spaces is
                // rejected with a toast.
                if (TextUtils.isEmpty(messageET.getText().toString().trim())) {
                    ToastUtils.showToastNoRepeat(R.string.not_all_empty);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                showProgressDialog(R.string.accepting);
                // The panel's chosen count is sent only while flowers are selected, otherwise 0.
                if (isSelectFlower) {
                    addFriendWithFlower(mSendFlowerView.getSendCount());
                } else {
                    addFriendWithFlower(0);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null last value is reset to empty so that equals can be called on it.
            if (lastInputString == null)
                lastInputString = "";
            // Only text that differs from the last value seen is recorded.
            if (!lastInputString.equals(s.toString())) {
                lastInputString = s.toString();
                String filterString = s.toString();
                if (!lastInputString.equals(filterString) && !TextUtils.isEmpty(filterString)) {
                    messageET.setText(filterString);
                    messageET.setSelection(filterString.length());
                }
            }
        }
    };

}
