/*
 * Shows the comment list for one game news area, lets the user post a new comment, and shows a
 * download/share bar while the game is not installed. onCreate reads the intent extras, builds the
 * views, starts the first page load and registers a game-update receiver. Each call to
 * initCommentNetData fetches the server's default comment and one page of comments. Page 1
 * replaces the list and the adapter, while later pages are appended after dropping comments
 * already shown. The fields pageIndex, commentList and defaultComment are shared by the loading,
 * sending and input-reset paths.
 */
package com.uc108.mobile.gamecenter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.dd.processbutton.iml.SubmitProcessButton;
import com.cymevo.m.widgets.recyclerview.SwipeRefreshRecyclerView;
import com.uc108.gamecenter.commonutils.utils.AndroidInputBoard;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.hall.bean.Share;
import com.uc108.mobile.basecontent.widget.EmptyView;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.Comment;
import com.uc108.mobile.gamecenter.download.HallBroadcastManager;
import com.uc108.mobile.gamecenter.request.HallRequestManager;
import com.uc108.mobile.gamecenter.ui.adapter.CommentAdapter;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields used here but not declared, such as mAppBean, mFromStr, mSPBtnDownload and isComment,
 * come from BaseGameActivity. Implementing OnRefreshListener2 routes pull-down to onRefresh and
 * load-more to onLoadMore.
 */
public class GameCommentActivity extends BaseGameActivity implements
        SwipeRefreshRecyclerView.OnRefreshListener2 {

    private ImageButton mBackIBtn;
    private ImageView mMoreIV;
    private TextView noDataTV;
    private SwipeRefreshRecyclerView mPullToRefreshLV;

    private CommentAdapter commentAdapter;
    private EmptyView mEmptyView;

    private String newsAreaId;
    private ImageView gameShareIV;
    private EditText commentET;
    private Button commentBtn;

    private Share mShare;

    private LinearLayout commentLL;
    private List<Comment> commentList = new ArrayList<Comment>();
    /**
     * Page number sent with the next list request. It starts at 1 and is reset by onRefresh. It
     * only advances when a page returns at least one comment, so an empty load-more asks for the
     * same page again.
     */
    private int pageIndex = 1;
    private int mPageSize = 10;
    /**
     * replyPostion is the index into commentList that updateComment uses when sendType is not 1.
     */
    private Comment replyComment;
    private int replyPostion;
    /**
     * Text from getDefaultComment. While non-empty it is the input hint and is sent if the input
     * is left empty. It is cleared after any send result.
     */
    private String defaultComment = "";

    /**
     * One-shot flag from the intent; showSoftInput clears it after the first page-1 result.
     */
    private boolean isShowSoftInput = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isComment = true;
        setContentView(R.layout.activity_game_detail_comment);
        // The extras are read before initView because initView checks whether mAppBean's game is
        // installed.
        mAppBean = (AppBean) getIntent().getSerializableExtra("app_bean");
        newsAreaId = getIntent().getStringExtra("news_area_id");
        mFromStr = getIntent().getStringExtra("from_str");
        mShare = (Share) getIntent().getSerializableExtra("share");
        isShowSoftInput = getIntent().getBooleanExtra("is_show_soft_input", false);
        initView();
        initData();
        initListener();
        registerDownloadListener();
    }

    @Override
    protected void registerDownloadListener() {
        super.registerDownloadListener();
        mGameUpdateReceiver = new HallBroadcastManager.HallGameUpdateBroadcastReceiver(new HallBroadcastManager.HallGameUpdateListener() {

            @Override
            public void onGameUpdate(Intent intent, BroadcastReceiver broadcastReceiver) {
                // A game-update broadcast for this screen's game replaces mAppBean with the bean it
                // carries before the download state is redrawn; one for another game is ignored.
                AppBean appBean = (AppBean) intent.getSerializableExtra("appBean");
                if (appBean != null && mAppBean != null && TextUtils.equals(appBean.gamePackageName, mAppBean.gamePackageName)) {
                    mAppBean = appBean;
                    initDownloadState();
                }
            }
        });

        HallBroadcastManager.getInstance().registerGameUpdateBroadcastReceiver(this, mGameUpdateReceiver);

    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the result replace the whole list instead of being appended.
        pageIndex = 1;
        initCommentNetData();
    }

    @Override
    public void onLoadMore() {
        // Requests the current pageIndex, which onResult already advanced after the previous
        // non-empty page.
        initCommentNetData();
    }

    private void initListener() {
        mBackIBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
            }
        });
        mMoreIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    return;
                }
                showPopupWindow(v);

            }
        });

        // Any touch on the list hides the keyboard and restores the hint. Returning false leaves
        // the touch to the list, so scrolling still works.
        mPullToRefreshLV.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetComment();

                return false;
            }
        });

        commentBtn.setOnClickListener(onClickListener);
        commentET.addTextChangedListener(textWatcher);
        setUpdateInstallListener(onUpdateInstallListener);

    }


    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty input shows the gray send button and anything else shows green. A default
            // comment also turns it green, but typing then clearing the text sets it back to gray.
            if (TextUtils.isEmpty(s.toString())) {

                commentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_comment_send_gray));
            } else {
                commentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_btn_green_fill));
            }
        }
    };

    OnUpdateInstallListener onUpdateInstallListener = new OnUpdateInstallListener() {

        @Override
        public void onUpdateIntallStatus() {
            // Installed games get the comment input; otherwise the download button and share icon
            // come back and the download state is redrawn.
            if (GameUtils.isGameInstalled(mAppBean)) {
                mSPBtnDownload.setVisibility(View.GONE);
                gameShareIV.setVisibility(View.GONE);
                commentLL.setVisibility(View.VISIBLE);
            } else {
                mSPBtnDownload.setVisibility(View.VISIBLE);
                gameShareIV.setVisibility(View.VISIBLE);
                commentLL.setVisibility(View.GONE);
                initDownloadState();
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Debounces taps. With no default comment, empty input and whitespace-only input are
            // both refused with different toasts.
            if (CommonUtils.isFastDouleClick()) {
                return;
            }
            if (TextUtils.isEmpty(defaultComment)) {
                if (TextUtils.isEmpty(commentET.getText().toString())) {
                    ToastUtils.showToastNoRepeat(R.string.please_input_content);
                    return;
                } else if (commentET.getText().toString().trim().isEmpty()) {
                    ToastUtils.showToastNoRepeat(R.string.not_all_empty);
                    return;
                }
            }
            // With a default comment and empty input, the default is sent. Otherwise the trimmed
            // input is sent, and whitespace-only input is checked again because the first check is
            // skipped when a default exists. Example: default "Nice" with input "  " reaches the
            // else branch, trims to empty and only toasts.
            if (!TextUtils.isEmpty(defaultComment) && TextUtils.isEmpty(commentET.getText().toString())) {
                sendComment(1, defaultComment, String.valueOf(newsAreaId));
            } else {
                if (commentET.getText().toString().trim().isEmpty()) {
                    ToastUtils.showToastNoRepeat(R.string.not_all_empty);
                    return;
                }
                sendComment(1, commentET.getText().toString().trim(), String.valueOf(newsAreaId));
            }


        }
    };

    /**
     * sendType 1 puts the new comment at the top of the list and hides the no-data text. Any other
     * type attaches it as a reply under commentList[replyPostion], creating that reply list when
     * it is empty.
     */
    private void updateComment(Comment comment, int sendType, int replyPostion) {
        if (sendType == 1) {
            commentList.add(0, comment);
            noDataTV.setVisibility(View.GONE);
        } else if (CollectionUtils.isNotEmpty(commentList.get(replyPostion).getListReply())) {
            commentList.get(replyPostion).getListReply().add(comment);
        } else {
            List<Comment> replyCommentList = new ArrayList<>();
            replyCommentList.add(comment);
            commentList.get(replyPostion).setListReply(replyCommentList);
        }

        commentAdapter.notifyDataSetChanged();
    }

    /**
     * 视图初始化
     */
    public void initView() {
        mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
        mMoreIV = (ImageView) findViewById(R.id.iv_detail);
        noDataTV = (TextView) findViewById(R.id.nodata);
        mSPBtnDownload = (SubmitProcessButton) findViewById(R.id.spbtn_download);
        gameShareIV = (ImageView) findViewById(R.id.game_share_iv);
        gameShareIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.showShareApp2WXActivity(mContext, mShare);

            }
        });
        commentLL = (LinearLayout) findViewById(R.id.comment_ll);
        mPullToRefreshLV = (SwipeRefreshRecyclerView) findViewById(R.id.listview);
        mPullToRefreshLV.setOnRefreshListener(this);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        commentET = (EditText) findViewById(R.id.comment_et);
        commentBtn = (Button) findViewById(R.id.comment_btn);
        // When installed, the download button and share icon are hidden and the input bar is
        // shown; otherwise the base class draws the download state.
        if (GameUtils.isGameInstalled(mAppBean)) {
            mSPBtnDownload.setVisibility(View.GONE);
            gameShareIV.setVisibility(View.GONE);
            commentLL.setVisibility(View.VISIBLE);
        } else {
            initDownloadState();
        }
    }

    private void initData() {
        mEmptyView.setLoading(getString(R.string.loading));
        // This adapter is only the initial one; each page-1 result swaps in a new adapter.
        if (commentAdapter == null)
            commentAdapter = new CommentAdapter(this, commentList, CommentAdapter.CommentLayoutType.COMMENT_IN_GAME_DETAIL);
        mPullToRefreshLV.setAdapter(commentAdapter);

        mPullToRefreshLV.setRefreshEnabled(true);
        initCommentNetData();
        initDownloadState();
    }


    private void showSoftInput() {
        // Opens the keyboard only when the intent asked for it and the game is installed, since
        // the input bar is hidden otherwise. Clearing the flag keeps later refreshes from
        // reopening it.
        if (isShowSoftInput && GameUtils.isGameInstalled(mAppBean)) {
            commentET.requestFocus();
            AndroidInputBoard.showInputMethod(commentET);
            isShowSoftInput = false;

        }

    }

    private void initCommentNetData() {
        // Every page load, including load-more, also refetches the default comment.
        getDefaultComment();
        HallRequestManager.getInstance().getCommentListData(new HallRequestManager.CommentListListener() {

            @Override
            public void onResult(List<Comment> resultList, int total) {
                mPullToRefreshLV.refreshComplete();
                mEmptyView.setVisibility(View.GONE);
                if (pageIndex == 1) {
                    showSoftInput();
                    if (CollectionUtils.isNotEmpty(resultList)) {
                        // Load-more is enabled only when page 1 returns at least 5 comments, even
                        // though mPageSize is 10. Example: 7 results enable it and move pageIndex
                        // to 2.
                        if (resultList.size() < 5) {
                            mPullToRefreshLV.setLoadMoreEnable(false);
                        } else {
                            mPullToRefreshLV.setLoadMoreEnable(true);
                        }
                        pageIndex++;
                    } else {
                        mPullToRefreshLV.setLoadMoreEnable(false);
                    }
                    if (!CollectionUtils.isNotEmpty(resultList)) {
                        noDataTV.setVisibility(View.VISIBLE);
                    } else {
                        noDataTV.setVisibility(View.GONE);
                    }
                    // commentList now points at the result list and the new adapter is built over
                    // it, so updateComment later inserts into the same list the adapter shows.
                    commentList = resultList;
                    commentAdapter.setComment(commentList);
                    commentAdapter = new CommentAdapter(GameCommentActivity.this, commentList, CommentAdapter.CommentLayoutType.COMMENT_IN_GAME_DETAIL);
                    mPullToRefreshLV.setAdapter(commentAdapter);

                } else {
                    List<Comment> newCommentList = new ArrayList<Comment>();
                    if (CollectionUtils.isNotEmpty(resultList)) {
                        // pageIndex advances even if every returned comment turns out to be a
                        // duplicate.
                        pageIndex++;

                    }
                    newCommentList = getDeDuplicateCommentList(commentList, resultList);

                    commentAdapter.addComment(newCommentList);


                }

            }

            @Override
            public void onError(String errorMes) {
                mPullToRefreshLV.refreshComplete();
                // The reload action requests the same pageIndex again, because failures never
                // advance it.
                mEmptyView.setReload(getResources().getString(R.string.load_fail) + errorMes, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mEmptyView.setLoading(getString(R.string.loading));
                        initCommentNetData();
                    }
                });
            }

        }, 1, newsAreaId, mPageSize, pageIndex, getRequestTag());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests still pending under this activity's tag, so their callbacks do not
        // reach destroyed views.
        HallRequestManager.getInstance().removeRequest(getRequestTag());

    }

    /**
     * 过滤重复数据
     */
    private static List<Comment> getDeDuplicateCommentList(List<Comment> originCommentList,
                                                           List<Comment> resultList) {
        // Removes, in place from resultList, every comment equal (by Comment.equals) to one
        // already shown, and returns that same list.
        resultList.removeAll(originCommentList);
        return resultList;
    }

    private void sendComment(int sendType, final String contentString, String sendId) {
        // Text under 3 characters is refused before the login check. For example, "ab" only gets a
        // toast even when logged out. A logged-out user is sent to the login screen and nothing is
        // posted.
        if (contentString.length() < 3) {
            ToastUtils.showToastNoRepeat(getString(R.string.toast_please_write_more));
            return;
        }
        if (!ApiManager.getAccountApi().isLogined()) {
            UIHelper.showLoginActivity(mContext);
            return;
        }

        showProgressDialog(R.string.sending);

        HallRequestManager.getInstance().sendCommentData(new HallRequestManager.SendCommentListener() {

            @Override
            public void onResult(int result, String area, Long time, String id) {
                // The input, default comment and hint are reset for every result code before it is
                // examined. Codes 1 and 3 toast success and fall through. Codes 2, 4 and 10 toast
                // and stop. Any other code skips the switch silently and still adds the local
                // comment.
                dismissProgressDialog();
                defaultComment = "";
                commentET.setText("");
                resetComment();
                commentET.setHint(getResources().getString(R.string.comment_hint));
                switch (result) {
                    case 1:
                        ToastUtils.showToastNoRepeat(getString(R.string.chat_sendmessage_success));
                        break;
                    case 2:
                        ToastUtils.showToastNoRepeat(getString(R.string.toast_canot_write));
                        return;
                    case 3:
                        ToastUtils.showToastNoRepeat(getString(R.string.chat_sendmessage_success));
                        break;
                    case 4:
                        ToastUtils.showToastNoRepeat(getString(R.string.toast_write_frequently));
                        return;
                    case 10:
                        ToastUtils.showToastNoRepeat(getString(R.string.toast_write_fail));
                        return;
                }

                // The local comment uses the area, time and id from the response plus the current
                // profile. A missing portrait gives empty image URLs.
                PortraitData portraitData = UserDataCenter.getInstance().getPortraitData();
                Comment comment = new Comment();
                comment.setTime(time);
                comment.setArea(area);
                comment.setUserName(ProfileManager.getInstance().getUserProfile().getNickName());
                comment.setHeadImg(portraitData == null ? "" : portraitData.portraiturl);
                comment.setHeadFrameUrl(portraitData == null ? "" : portraitData.headframeUrl);
                comment.setId(id);
                comment.setUserId(ProfileManager.getInstance().getUserProfile().getUserId());
                comment.setContent(contentString);
                updateComment(comment, sendType, replyPostion);

            }

            @Override
            public void onError(String errorMes) {
                dismissProgressDialog();
                // On a network error only a toast is shown; the typed text stays in the input.
                ToastUtils.showToastNoRepeat(getString(R.string.network_error));
            }
        }, sendType, sendId, contentString, getRequestTag());

    }

    private void getDefaultComment() {
        HallRequestManager.getInstance().getDefaultComment(new HallRequestManager.DefaultCommentListListener() {

            @Override
            public void onResult(String comment) {
                // Any result, even an empty one, overwrites defaultComment. Only a non-empty one
                // changes the hint and button. Errors are ignored, which keeps the previous value.
                defaultComment = comment;
                if (!TextUtils.isEmpty(defaultComment)) {
                    commentET.setHint(defaultComment);
                    commentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_btn_green_fill));
                }
            }

            @Override
            public void onError(String errorMes) {

            }
        }, getRequestTag());
    }

    public void resetComment() {
        // The keyboard is only dismissed when the input-method service is available. With empty
        // input the button label is reset, and the stock hint comes back only when there is no
        // default comment to show instead.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            AndroidInputBoard.dismissInputMethod(commentET);
        }
        if (TextUtils.isEmpty(commentET.getText().toString())) {
            if (TextUtils.isEmpty(defaultComment)) {
                commentET.setHint(getResources().getString(R.string.comment_hint));
            }
            commentBtn.setText(getString(R.string.comment));
        }
    }

}
