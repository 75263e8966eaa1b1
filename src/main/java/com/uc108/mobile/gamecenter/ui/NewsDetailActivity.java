/*
 * Shows one news item: the article loads into a WebView that sits as the header of a comment list,
 * with paged comments below it and a text box for posting a comment or reply. onCreate reads the
 * News extra, builds the views, asks the server for a default comment, requests the first comment
 * page, wires the listeners and then starts the article load. The list callbacks, the send button
 * and the touch handler share commentList, pageIndex, isReply, replyPostion and defaultComment. An
 * empty list holds one placeholder comment with id "0", which is dropped once real comments
 * arrive.
 */
package com.uc108.mobile.gamecenter.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.profile.ProfileManager;
import com.cymevo.m.widgets.ctpulltorefresh.PullToRefreshBase;
import com.cymevo.m.widgets.recyclerview.SwipeRefreshRecyclerView;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.data.ImageData;
import com.uc108.ctimageloader.database.PortraitImageDataOperator;
import com.uc108.gamecenter.commonutils.utils.AndroidInputBoard;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.NetUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.bean.News;
import com.uc108.mobile.basecontent.widget.EmptyView;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.Comment;
import com.uc108.mobile.gamecenter.request.HallRequestManager;
import com.uc108.mobile.gamecenter.request.RequestHeaderUtils;
import com.uc108.mobile.gamecenter.ui.adapter.CommentAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情详情（留言列表[有留言和{留言、发送～}]）
 *
 */
public class NewsDetailActivity extends BaseGameActivity implements SwipeRefreshRecyclerView.OnRefreshListener2 {
    private View rootView;
    private EmptyView mEmptyView;
    /**
     * Read from the "news" intent extra. When it is missing, newsId, newsTypeName and shareContent
     * stay null and are passed on as null.
     */
    private News news;
    private WebView contentWV;
    private View headerView;
    private TextView toolBarTV;
    private ImageButton mBackIBtn;
    private EditText commentET;
    private Button commentBtn;
    private String shareContent;
    /**
     * Given to CommentAdapter when it is built, then changed in place before notifyDataSetChanged
     * or setComment is called.
     */
    private List<Comment> commentList = new ArrayList<Comment>();
    private SwipeRefreshRecyclerView mPullToRefreshLV;
    private CommentAdapter commentAdapter;
    /**
     * 1-based page number sent with each comment request. It only advances when a page returns
     * results, so an empty page is asked for again on the next load-more.
     */
    private int pageIndex = 1;
    private boolean isReply = false;
    private Comment replyComment;
    /**
     * Index in commentList of the comment being replied to. A successful type-3 send attaches the
     * new reply at this index.
     */
    private int replyPostion;
    private String newsId;
    /**
     * Server-supplied text that the send button posts when the input is empty. It is cleared after
     * any send result comes back.
     */
    private String defaultComment = "";
    private String newsTypeName;
    private String lastInputString = "";

    @Override
    protected void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_news_detail);
        news = (News) getIntent().getSerializableExtra("news");
        if (news != null) {
            newsId = String.valueOf(news.getId());
            newsTypeName = news.getClassName();
            shareContent = String.valueOf(news.getTitle());
        }
        // initView must run first, because the callbacks set up by the next three calls use
        // commentET, commentBtn, mEmptyView and contentWV.
        initView();
        getDefaultComment();
        initCommentNetData(newsId);
        initListener();
        initNetData();
    }

    /**
     * Set by onReceivedError and read at 100% progress, so a failed load keeps the empty view
     * showing. It is then reset so the next load can hide it.
     */
    private boolean isError = false;

    private void initNetData() {
        mEmptyView.setLoading(R.string.loading);
        WebSettings webSettings = contentWV.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 使图片适合webview
        contentWV.getSettings().setDefaultFontSize(15);// 内容默认大小
        // The article URL is built from newsId and sent with the headers from RequestHeaderUtils.
        contentWV.loadUrl(HallRequestManager.getGameNewsDetailUrl(newsId), RequestHeaderUtils.getHeaderMap());// 加载新闻内容
        contentWV.getSettings().setJavaScriptEnabled(true);// 支持JavaScript
        contentWV.setWebChromeClient(new WebChromeClient());// 支持JavaScript 弹方法
        contentWV.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the article's host are loaded again with the request headers, and other
                // hosts get a plain load, so the headers go only to the news host. Returning true
                // means this method does the loading itself.
                if (isNewsHost(url)) {
                    view.loadUrl(url, RequestHeaderUtils.getHeaderMap());
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                isError = true;
                mEmptyView.setVisibility(View.VISIBLE);
                // The reload button loads the article URL again with headers. isError is cleared
                // at the next 100% progress, so a successful reload hides the empty view.
                mEmptyView.setReload(R.string.load_fail, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.loadUrl(HallRequestManager.getGameNewsDetailUrl(newsId), RequestHeaderUtils.getHeaderMap());
                    }
                });
            }

        });

        contentWV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.d("abc + webview progress : " + newProgress);
                if (view != null) {

                    // The loading view is hidden only at 100%, and only if no error was recorded
                    // and a network is present. For example, on a failed load onReceivedError sets
                    // isError, progress reaches 100, the view stays shown and the flag is cleared.
                    if (newProgress == 100) {
                        if (!isError && NetUtils.hasNetWork()) {
                            mEmptyView.setVisibility(View.GONE);
                        }

                        isError = false;
                    }
                    super.onProgressChanged(view, newProgress);
                }
            }
        });
    }

    /**
     * Host match ignores case. Uri.getHost returns null for a URL without an authority, so such
     * links count as foreign.
     */
    private boolean isNewsHost(String url) {
        String host = Uri.parse(url).getHost();
        String newsHost = Uri.parse(HallRequestManager.getGameNewsDetailUrl(newsId)).getHost();
        return host != null && host.equalsIgnoreCase(newsHost);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        contentWV.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // WebView.onPause is called by reflection. Any reflection failure is only printed, and
            // the lifecycle goes on.
            contentWV.getClass().getMethod("onPause").invoke(contentWV, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            contentWV.getClass().getMethod("onResume").invoke(contentWV, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    private void initView() {
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);

        // Inflated with no parent and added as the adapter's header, so the article scrolls
        // together with the comments.
        headerView = View.inflate(mContext, R.layout.news_detail_header, null);
        contentWV = (WebView) headerView.findViewById(R.id.news_detail_wv);

        mPullToRefreshLV = (SwipeRefreshRecyclerView) findViewById(R.id.listview);
        mPullToRefreshLV.setOnRefreshListener(this);
        commentAdapter = new CommentAdapter(this, commentList, CommentAdapter.CommentLayoutType.COMMENT_IN_NEWS);
        mPullToRefreshLV.setAdapter(commentAdapter);
        // Only pulling from the end triggers anything (onLoadMore). onRefresh does nothing.
        mPullToRefreshLV.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        commentAdapter.addHeaderViewHolder(new BaseViewHolder(headerView) {
            @Override
            public void onBindViewHolder(Object o) {

            }
        });

        toolBarTV = (TextView) findViewById(R.id.toolbar_tv);
        // newsTypeName is null when the intent carried no news.
        toolBarTV.setText(newsTypeName);
        mBackIBtn = (ImageButton) findViewById(R.id.ibtn_back);
        mBackIBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_finsh);
            }
        });
        commentET = (EditText) findViewById(R.id.comment_et);
        commentBtn = (Button) findViewById(R.id.comment_btn);

    }

    private void initListener() {

        commentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //防止连击
                if (CommonUtils.isFastDouleClick()) return;

                // When a default comment exists, the empty-input checks are skipped so that the
                // default can be sent from an empty box.
                if (!TextUtils.isEmpty(defaultComment)) {
                    //使用默认内容
                } else {
                    if (TextUtils.isEmpty(commentET.getText().toString())) {
                        ToastUtils.showToastNoRepeat(R.string.please_input_content);
                        return;
                    } else if (commentET.getText().toString().trim().isEmpty()) {
                        ToastUtils.showToastNoRepeat(R.string.not_all_empty);
                        return;
                    }
                }

                // Branch order matters. A reply uses the typed text, type 3 and the replied
                // comment's id. Otherwise empty input sends the default comment as type 2. The
                // whitespace check is repeated because the first one was skipped when a default
                // exists. For example, with default "nice" and input "  ", the second branch fails
                // because the text is not empty, and the third branch shows the toast.
                if (isReply) {
                    sendComment(3, commentET.getText().toString().trim(), replyComment.getId());
                } else if (!TextUtils.isEmpty(defaultComment) && TextUtils.isEmpty(commentET.getText().toString())) {
                    sendComment(2, defaultComment, newsId);
                } else if (commentET.getText().toString().trim().isEmpty()) {
                    ToastUtils.showToastNoRepeat(R.string.not_all_empty);
                    return;
                } else {
                    sendComment(2, commentET.getText().toString().trim(), newsId);
                }
            }
        });

        commentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button turns grey when the box is empty and green when it has text.
                // Clearing the box turns it grey even if a default comment could still be sent.
                if (TextUtils.isEmpty(editable.toString())) {
                    commentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_comment_send_gray));
                } else {
                    commentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_btn_green_fill));
                }
            }
        });

        mPullToRefreshLV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list leaves reply mode and hides the keyboard. Returning false lets
                // the list still scroll.
                if (isReply) {
                    isReply = false;
                }
                resetComment();
                return false;
            }
        });
    }

    private void getDefaultComment() {
        HallRequestManager.getInstance().getDefaultComment(new HallRequestManager.DefaultCommentListListener() {

            @Override
            public void onResult(String defComment) {
                // The hint is shown only while the box is empty. An empty result leaves the
                // standard hint and the button colour as they are.
                defaultComment = defComment;
                if (!TextUtils.isEmpty(defaultComment)) {
                    commentET.setHint(defaultComment);
                    commentBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_btn_green_fill));
                }
            }

            @Override
            public void onError(String error) {
            }
        }, getRequestTag());
    }

    /**
     * sendType 2 posts a news comment with sendId = newsId, and sendType 3 posts a reply with the
     * replied comment's id. Text under 3 characters is refused here. A logged-out user is sent to
     * login and the typed text is kept.
     */
    private void sendComment(final int sendType, final String contentString, final String sendId) {
        if (contentString.length() < 3) {
            ToastUtils.showToastNoRepeat("请再写几个字吧");
        } else {
            // 判断用户是否登陆
            if (!ApiManager.getAccountApi().isLogined()) {
                UIHelper.showLoginActivity(mContext);
            } else {
                showProgressDialog(R.string.sending);
                HallRequestManager.getInstance().sendCommentData(new HallRequestManager.SendCommentListener() {

                    @Override
                    public void onResult(int status, String area, Long time, String id) {
                        // Input, reply mode and the default comment are cleared before the status
                        // is checked. A muted, throttled or failed result therefore also empties
                        // the box.
                        dismissProgressDialog();
                        isReply = false;
                        commentET.setText("");
                        resetComment();
                        commentET.setHint(getResources().getString(R.string.comment_hint));
                        defaultComment = "";
                        // Statuses 1 and 3 fall through and add the comment. Statuses 2, 4 and 10
                        // return without adding it. Any other status also falls through and adds
                        // the comment locally, without a toast.
                        switch (status) {
                            case 1:
                                Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(getApplicationContext(), "您已经被禁言", Toast.LENGTH_SHORT).show();
                                return;
                            case 3:
                                Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                ToastUtils.showToastNoRepeat("评论频繁，稍后再试");
                                return;
                            case 10:
                                ToastUtils.showToastNoRepeat("评论失败");
                                return;
                        }
                        // The new entry is built locally from the profile and the area, time and
                        // id the server returned, rather than by fetching the list again.
                        ImageData imageData = PortraitImageDataOperator.getUserAvatar(ProfileManager.getInstance().getUserProfile().getUserId() + "");
                        Comment comment = new Comment();
                        comment.setHeadImg(imageData == null ? "" : imageData.url);
                        comment.setTime(time);
                        comment.setArea(area);
                        comment.setId(id);
                        comment.setUserId(ProfileManager.getInstance().getUserProfile().getUserId());
                        comment.setUserName(ProfileManager.getInstance().getUserProfile().getNickName());
                        comment.setContent(contentString);
                        if (sendType == 3) {
                            // A reply is appended to its parent's reply list at replyPostion, and
                            // a new list is created when that one is null or empty.
                            if (CollectionUtils.isNotEmpty(commentList.get(replyPostion).getListReply())) {
                                commentList.get(replyPostion).getListReply().add(comment);
                            } else {
                                List<Comment> replyCommentList = new ArrayList<Comment>();
                                replyCommentList.add(comment);
                                commentList.get(replyPostion).setListReply(replyCommentList);
                            }
                        } else {
                            // A new top-level comment goes to the front. The "0" placeholder is
                            // removed first so it does not sit under a real comment.
                            if (CollectionUtils.isNotEmpty(commentList) && commentList.get(0).getId().equals("0")) {
                                commentList.remove(0);
                            }
                            commentList.add(0, comment);
                        }

                        commentAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String error) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), "网络异常，请稍后再试。", Toast.LENGTH_SHORT).show();
                    }
                }, sendType, sendId, contentString, getRequestTag());
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history before it closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && contentWV.canGoBack()) {
            contentWV.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests type 2, page size 10. pageIndex is read when the call is made, so overlapping
     * load-mores can ask for the same page.
     */
    private void initCommentNetData(String newid) {
        HallRequestManager.getInstance().getCommentListData(new HallRequestManager.CommentListListener() {

            @Override
            public void onResult(List<Comment> result, int commentCount) {
                // The first page is merged straight into commentList. Later pages go through
                // adapter.addComment.
                if (pageIndex == 1) {
                    if (CollectionUtils.isNotEmpty(result)) {
                        pageIndex++;
                    }

                    List<Comment> newCommentList = new ArrayList<Comment>();
                    // The fresh ArrayList is replaced at once by the filtered result list.
                    newCommentList = getDeDuplicateCommentList(commentList, result);
                    commentList.addAll(newCommentList);

                    // Placeholder rules: with more than one entry and "0" first, the placeholder
                    // goes away. An empty list gets a placeholder. One entry, placeholder or real,
                    // stays as it is.
                    if (commentList.size() > 1) {
                        if (commentList.get(0).getId().equals("0")) {
                            commentList.remove(0);
                        }
                    } else if (commentList.size() == 0) {
                        //添加一条内容，显示“暂时没有评论”
                        Comment comment = new Comment();
                        comment.setId("0");
                        commentList.add(comment);
                    }
                    commentAdapter.setComment(commentList);
                    mPullToRefreshLV.requestLayout();

                } else {
                    if (CollectionUtils.isNotEmpty(result)) {
                        pageIndex++;
                    }

                    List<Comment> newCommentList = new ArrayList<Comment>();
                    newCommentList = getDeDuplicateCommentList(commentList, result);
                    commentAdapter.addComment(newCommentList);
                    mPullToRefreshLV.requestLayout();
                }
                // Ends the load indicator on success. onError does the same, so the list never
                // stays in the loading state.
                mPullToRefreshLV.refreshComplete();
            }

            @Override
            public void onError(String error) {
                mPullToRefreshLV.refreshComplete();
                ToastUtils.showToastNoRepeat(R.string.network_error);
            }
        }, 2, newid, 10, pageIndex, getRequestTag());
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Loads the page at the current pageIndex, which was moved past the last non-empty page.
        initCommentNetData(newsId);
    }

    /**
     * Strips from the new page every entry equal (by Comment.equals) to one already shown. It
     * changes and returns the passed-in list itself.
     */
    private static List<Comment> getDeDuplicateCommentList(List<Comment> originCommentList, List<Comment> newCommentList) {
        newCommentList.removeAll(originCommentList);
        return newCommentList;
    }

    /**
     * Hides the keyboard. If the box is empty, it restores the standard hint when there is no
     * default comment, sets the button label and leaves reply mode. If text is present, the label
     * and reply mode are left unchanged.
     */
    public void resetComment() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            AndroidInputBoard.dismissInputMethod(commentET);
        }
        if (TextUtils.isEmpty(commentET.getText().toString())) {
            if (TextUtils.isEmpty(defaultComment)) {
                commentET.setHint(getResources().getString(R.string.comment_hint));
            }
            commentBtn.setText("评论");
            isReply = false;
        }
    }

}
