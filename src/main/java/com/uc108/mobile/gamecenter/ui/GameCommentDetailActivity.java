/*
 * Shows one game comment with its replies, and lets the user post a reply to it. onCreate reads
 * the comment and an optional open-keyboard flag from the intent, builds a header row for the
 * comment, then loads replies page by page through HallRequestManager into a shared list behind
 * CommentReplyAdapter. pageIndex, commentList and mCommentCount are shared by the refresh,
 * load-more, render and send paths. A sent reply is added to the list locally instead of reloading
 * it. Request callbacks are tied to getRequestTag() and dropped in onDestroy.
 */
package com.uc108.mobile.gamecenter.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.dd.processbutton.iml.SubmitProcessButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.cymevo.m.widgets.recyclerview.SwipeRefreshRecyclerView;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.data.ImageData;
import com.uc108.ctimageloader.database.PortraitImageDataOperator;
import com.uc108.gamecenter.commonutils.utils.AndroidInputBoard;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.basecontent.widget.EmptyView;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.Comment;
import com.uc108.mobile.gamecenter.request.HallRequestManager;
import com.uc108.mobile.gamecenter.ui.adapter.CommentReplyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh and load-more listener, so pull-to-refresh and scrolling to the end both
 * go through initCommentNetData with the current pageIndex.
 */
public class GameCommentDetailActivity extends BaseGameActivity implements SwipeRefreshRecyclerView.OnRefreshListener2 {
    private EditText commentET;
    private Button commentBtn;
    private TextView mHeaderCountTV;
    private LinearLayout commentLL;
    private SwipeRefreshRecyclerView mPullToRefreshLV;
    private RelativeLayout commentHeaderRL, commentFooterRL;
    private PortraitAndFrameView mHeaderIV;
    private ImageButton mBackIBtn;
    private TextView mHeaderCityTV;
    private TextView mHeaderContentTV;
    private TextView mHeaderTimeTV;
    private TextView mHeaderUserNameTV;
    private ImageView mMoreIV;
    private Comment mComment;
    private EmptyView mEmptyView;
    private CommentReplyAdapter commentReplyAdapter;
    /**
     * Backing list handed to the adapter; it is cleared on page 1 and appended to by renderUI and
     * updateComment.
     */
    private List<Comment> commentList = new ArrayList<Comment>();
    /**
     * One-based page requested next. It goes back to 1 on refresh and goes up only after a page
     * that returned items.
     */
    private int pageIndex = 1;
    private int mPageSize = 10;
    /**
     * One-shot request to open the keyboard; it comes from the intent or a tap on the reply count,
     * and showSoftInput clears it once used.
     */
    private boolean isShowSoftInput = false;
    /**
     * Total reply count reported by the server, raised by one for each reply posted from this
     * screen.
     */
    private int mCommentCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_comment_detail);
        // Every later step reads mComment's id, user and content, so the caller must pass a
        // Comment under "comment".
        mComment = (Comment) getIntent().getSerializableExtra("comment");
        isShowSoftInput = getIntent().getBooleanExtra("is_show_soft_input", false);
        initView();
        initData();
        initListener();
        registerDownloadListener();
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes renderUI clear the list and rebuild it from the first page.
        pageIndex = 1;
        initCommentNetData();
    }

    @Override
    public void onLoadMore() {
        // Asks for whatever page pageIndex points at; renderUI has already moved it past the last
        // page that returned items.
        initCommentNetData();
    }

    private void initListener() {
        mBackIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mMoreIV.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (CommonUtils.isFastDouleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                showPopupWindow(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Any touch on the list hides the keyboard and restores the default hint. Returning false
        // leaves the touch for the list, so scrolling still works.
        mPullToRefreshLV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetComment();
                return false;
            }
        });
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Replies always target this screen's comment id with type 3, the same type used
                // to fetch the reply list.
                if (checkOk()) {
                    sendComment(3, commentET.getText().toString().trim(), mComment.getId());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        commentET.addTextChangedListener(textWatcher);
        mHeaderCountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                isShowSoftInput = true;
                showSoftInput();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mHeaderUserNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventUtil.onEvent("event_click_comment_username");
                // The first id is the signed-in user and the second is the comment's author, so
                // the profile screen opens on the author.
                UIHelper.showUserinfoActivity(mContext, String.valueOf(ProfileManager.getInstance().getUserProfile().getUserId()), String.valueOf(mComment.getUserId()), "评论");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mHeaderIV.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventUtil.onEvent("event_click_comment_head");
                UIHelper.showUserinfoActivity(mContext, String.valueOf(ProfileManager.getInstance().getUserProfile().getUserId()), String.valueOf(mComment.getUserId()), "评论");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * A fast repeat tap fails with no message. Empty text and whitespace-only text each show their
     * own toast. Only text with a visible character passes.
     */
    private boolean checkOk() {
        if (!CommonUtils.isFastDouleClick()) {
            if (TextUtils.isEmpty(commentET.getText().toString())) {
                ToastUtils.showToastNoRepeat(R.string.please_input_content);
            } else if (commentET.getText().toString().trim().isEmpty()) {
                ToastUtils.showToastNoRepeat(R.string.not_all_empty);
            } else {
                return true;
            }
        }
        return false;
    }

    public void initView() {
        mBackIBtn = (ImageButton) this.findViewById(R.id.ibtn_back);
        mMoreIV = (ImageView) this.findViewById(R.id.iv_detail);
        mSPBtnDownload = (SubmitProcessButton) this.findViewById(R.id.spbtn_download);
        commentLL = (LinearLayout) this.findViewById(R.id.comment_ll);

        mPullToRefreshLV = (SwipeRefreshRecyclerView) this.findViewById(R.id.listview);
        // The header row is inflated with no parent because the adapter, not a layout, adds it as
        // a header view holder.
        commentHeaderRL = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.header_comment_detail, null);
        mHeaderIV = (PortraitAndFrameView) commentHeaderRL.findViewById(R.id.head_iv);
        mHeaderCityTV = (TextView) commentHeaderRL.findViewById(R.id.city_tv);
        mHeaderContentTV = (TextView) commentHeaderRL.findViewById(R.id.comment_tv);
        mHeaderCountTV = (TextView) commentHeaderRL.findViewById(R.id.tv_reply_count);
        mHeaderTimeTV = (TextView) commentHeaderRL.findViewById(R.id.comment_time_tv);
        mHeaderUserNameTV = (TextView) commentHeaderRL.findViewById(R.id.nick_name_tv);
        mEmptyView = (EmptyView) this.findViewById(R.id.empty_view);
        commentET = (EditText) this.findViewById(R.id.comment_et);
        commentBtn = (Button) this.findViewById(R.id.comment_btn);
    }

    private void initData() {
        mEmptyView.setLoading(getString(R.string.loading));
        if (commentReplyAdapter == null) {
            commentReplyAdapter = new CommentReplyAdapter(this, commentList);
        }
        // The adapter wraps commentList itself, so clearing or adding to that list changes what it
        // shows.
        mPullToRefreshLV.setAdapter(commentReplyAdapter);
        commentReplyAdapter.addHeaderViewHolder(new BaseViewHolder(commentHeaderRL) {
            @Override
            public void onBindViewHolder(Object data) {

            }
        });
        // The footer is hidden again in renderUI when the first page has replies, and in
        // updateComment once the user posts one.
        commentFooterRL = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.footer_comment_detail, mPullToRefreshLV, false);
        commentReplyAdapter.addFootViewHolder(new BaseViewHolder(commentFooterRL) {
            @Override
            public void onBindViewHolder(Object data) {

            }
        });

        mPullToRefreshLV.setOnRefreshListener(this);
        mPullToRefreshLV.setLoadMoreEnable(true);

        // A friend's display name is preferred over the author's user name for the input hint, as
        // it is for the header.
        String userName = ApiManager.getFriendApi().getFriendShowNameIfIsFriend(String.valueOf(mComment.getUserId()));
        if (TextUtils.isEmpty(userName)) {
            userName = mComment.getUserName();
        }
        commentET.setHint("回复" + userName);
        initHeaderData();
        // 得到评论列表
        initCommentNetData();
    }

    /**
     * Does nothing unless the flag is set, and clears the flag after use, so the keyboard opens at
     * most once per request.
     */
    private void showSoftInput() {
        if (isShowSoftInput) {
            commentET.requestFocus();
            AndroidInputBoard.showInputMethod(commentET);
            isShowSoftInput = false;
        }
    }

    private void initHeaderData() {
        mHeaderContentTV.setText(mComment.getContent());
        mHeaderTimeTV.setText(CommonUtils.getShowTime(mComment.getTime()));
        mHeaderCityTV.setText(mComment.getArea());
        mHeaderIV.loadPortrait(mComment.getHeadImg(), mComment.getHeadFrameUrl(), true, null);
        String friendShowName = ApiManager.getFriendApi().getFriendShowNameIfIsFriend(String.valueOf(mComment.getUserId()));
        if (!TextUtils.isEmpty(friendShowName)) {
            mHeaderUserNameTV.setText(friendShowName);
        } else {
            mHeaderUserNameTV.setText( mComment.getUserName());

        }
    }

    /**
     * Both callbacks use the pageIndex current at reply time; the success path hands the page to
     * renderUI.
     */
    private void initCommentNetData() {
        HallRequestManager.getInstance().getCommentListData(new HallRequestManager.CommentListListener() {
            @Override
            public void onResult(List<Comment> commentList, int count) {
                mPullToRefreshLV.refreshComplete();
                mCommentCount = count;
                // The header shows the server's total count, not the number of rows loaded.
                mHeaderCountTV.setText(CommonUtils.getShowPlayNum(mCommentCount, ""));
                mEmptyView.setVisibility(View.GONE);
                renderUI(commentList);
            }

            @Override
            public void onError(String errMsg) {
                // On a later page the refresh indicator is left as is; either way the empty view
                // shows a reload action that fetches the same page again.
                if (pageIndex <= 1) {
                    mPullToRefreshLV.refreshComplete();
                }
                mEmptyView.setReload(getResources().getString(R.string.load_fail) + errMsg, new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        mEmptyView.setLoading(getString(R.string.loading));
                        initCommentNetData();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }, 3, mComment.getId(), mPageSize, pageIndex, getRequestTag());
    }

    /**
     * With page size 10, a first page of 3 replies disables load more and moves pageIndex to 2. A
     * first page of 7 keeps load more on and also moves it to 2. An empty first page shows the
     * footer and disables load more.
     */
    private void renderUI(List<Comment> commentList) {
        if (pageIndex == 1) {
            this.commentList.clear();
            if (CollectionUtils.isEmpty(commentList)) {
                commentFooterRL.setVisibility(View.VISIBLE);
            } else {
                commentFooterRL.setVisibility(View.GONE);
            }
            // The keyboard is opened only after the first page renders, so the intent flag acts
            // once the list is in place.
            showSoftInput();

            if (CollectionUtils.isNotEmpty(commentList)) {
                if (commentList.size() < 5) {
                    mPullToRefreshLV.setLoadMoreEnable(false);
                } else {
                    mPullToRefreshLV.setLoadMoreEnable(true);
                }
                pageIndex++;
            } else {
                mPullToRefreshLV.setLoadMoreEnable(false);
            }
            List<Comment> newCommentList = new ArrayList<Comment>();
            // After the clear above, this has nothing to remove, so the whole first page is added.
            newCommentList = getDeDuplicateCommentList(this.commentList, commentList);
            this.commentList.addAll(newCommentList);
            commentReplyAdapter.setComment(this.commentList);
        } else {
            // An empty later page leaves pageIndex unchanged, so the next load-more asks for the
            // same page again.
            if (CollectionUtils.isNotEmpty(commentList)) {
                pageIndex++;
            }

            List<Comment> newCommentList = new ArrayList<Comment>();
            newCommentList = getDeDuplicateCommentList(this.commentList, commentList);
            commentReplyAdapter.addComment(newCommentList);
            mPullToRefreshLV.requestLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops requests still registered under this activity's tag as the activity is destroyed.
        HallRequestManager.getInstance().removeRequest(getRequestTag());
    }

    /**
     * Changes the passed list in place and returns it, dropping items that equal ones already
     * shown; this relies on Comment's equals.
     */
    private static List<Comment> getDeDuplicateCommentList(List<Comment> originCommentList, List<Comment> newCommentList) {
        newCommentList.removeAll(originCommentList);
        return newCommentList;
    }

    /**
     * 发送回复
     */
    private void sendComment(int sendType, final String contentString, String sendId) {
        // The length is taken after trimming, so "ok" (2 characters) is rejected before the login
        // check or any request.
        if (contentString.length() < 3) {
            ToastUtils.showToastNoRepeat(getString(R.string.toast_please_write_more));
        } else if (!ApiManager.getAccountApi().isLogined()) {
            UIHelper.showLoginActivity(mContext);
        } else {
            showProgressDialog(R.string.sending);
            HallRequestManager.getInstance().sendCommentData(new HallRequestManager.SendCommentListener() {
                @Override
                public void onResult(int code, String area, Long commentTime, String id) {
                    dismissProgressDialog();
                    commentET.setText("");
                    resetComment();
                    commentET.setHint(getResources().getString(R.string.comment_hint));
                    // Codes 2, 4 and 10 show an error and stop. Codes 1 and 3 show success. Any
                    // other code adds the reply with no toast.
                    switch (code) {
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
                    // Builds the new reply locally from the server's area, time and id plus the
                    // current user's profile, so it shows without a reload.
                    PortraitData portraitData = UserDataCenter.getInstance().getPortraitData();
                    Comment comment = new Comment();
                    comment.setTime(commentTime);
                    comment.setArea(area);
                    comment.setUserName(ProfileManager.getInstance().getUserProfile().getNickName());
                    if (portraitData != null) {
                        comment.setHeadImg(portraitData.portraiturl);
                    }
                    // The frame URL comes from the portrait data if it has one. Otherwise it falls
                    // back to the cached avatar image data for the user id.
                    if (portraitData != null && portraitData.headframeUrl != null) {
                        comment.setHeadFrameUrl(portraitData == null ? "" : portraitData.headframeUrl);
                    } else {
                        ImageData imageData = PortraitImageDataOperator.getUserAvatar(UserDataCenter.getInstance().getUserID() + "");
                        if (imageData != null) {
                            comment.setHeadFrameUrl(portraitData == null ? "" : imageData.url);
                        }
                    }
                    comment.setId(id);
                    comment.setUserId(ProfileManager.getInstance().getUserProfile().getUserId());
                    comment.setContent(contentString);
                    // Adds the reply at the end of the list, even if more pages are still to be
                    // loaded.
                    updateComment(comment);
                }

                @Override
                public void onError(String errMsg) {
                    dismissProgressDialog();
                    ToastUtils.showToastNoRepeat(getString(R.string.network_error));
                }
            }, sendType, sendId, contentString, getRequestTag());
        }
    }

    /**
     * Always hides the keyboard, but resets the hint and button label only when the input is
     * empty, so a draft keeps its text.
     */
    public void resetComment() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            AndroidInputBoard.dismissInputMethod(commentET);
        }
        if (TextUtils.isEmpty(commentET.getText().toString())) {
            commentET.setHint(getResources().getString(R.string.comment_hint));
            commentBtn.setText(getString(R.string.comment));
        }
    }

    /**
     * Changes the send button background between a gray and a green drawable as the input goes
     * from empty to non-empty.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                commentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_comment_send_gray));
            } else {
                commentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_btn_green_fill));
            }
        }
    };

    /**
     * Keeps the header count and the list in step with the reply just sent, without another
     * request.
     */
    private void updateComment(Comment comment) {
        mCommentCount++;
        mHeaderCountTV.setText(CommonUtils.getShowPlayNum(mCommentCount, ""));
        commentFooterRL.setVisibility(View.GONE);
        commentList.add(comment);
        commentReplyAdapter.notifyDataSetChanged();
    }


}
