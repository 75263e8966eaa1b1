/*
 * Shows at most two reply comments under a parent comment as compact text rows, and can show a
 * more-replies link that opens the parent comment's detail screen. The list is trimmed to its
 * first two entries both in the constructor and in setComment. The constructor takes the
 * more-replies flag from its caller, while setComment works it out from whether the list had more
 * than two entries. Each row shows the nickname (a friend's display name when available), text and
 * time, and the nickname opens the replier's profile.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.cymevo.m.widgets.recyclerview.adapter.MultiItemTypeAdapter;
import com.cymevo.m.widgets.recyclerview.delegate.ItemViewDelegate;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.Comment;
import com.uc108.mobile.gamecenter.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class CommentReplySimpleAdapter extends MultiItemTypeAdapter<Comment> {
    private Activity mContext;
    /**
     * Holds at most two entries; when trimmed it is a subList view backed by the caller's list.
     */
    private List<Comment> mCommentList = new ArrayList<>();
    /**
     * When true, the row at index 1 shows moreReplyTV.
     */
    private boolean isShowMoreReply = false;
    /**
     * The comment opened by the more-replies link, whichever reply row holds it.
     */
    private Comment mParentComment;

    /**
     * CommentAdapter already trims the list to two and passes true when it cut anything, so here
     * the size check does nothing and the flag alone decides. For example, 4 replies passed
     * directly with false would give two rows and no link.
     */
    public CommentReplySimpleAdapter(final Activity context, List<Comment> commentList, Comment parentComment,
            boolean isShowMoreReply) {
        super(commentList);
        mContext = context;
        mParentComment = parentComment;
        if (CollectionUtils.isNotEmpty(commentList) && commentList.size() > 2) {
            mCommentList = commentList.subList(0, 2);
        } else {
            mCommentList = commentList;
        }
        // Replaces the list given to super with the trimmed one, so the base adapter renders at
        // most two rows.
        mDatas = mCommentList;
        this.isShowMoreReply = isShowMoreReply;
        init();
    }

    private void init() {
        getItemViewDelegateManager().addDelegate(new ItemViewDelegate<Comment>() {
            @Override
            public boolean isViewTypeMatch(Object item, int pos) {
                return true;
            }

            @Override
            public BaseViewHolder<Comment> createHolderView(ViewGroup parent) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_reply_simple, parent, false);
                ViewHolder holder = new ViewHolder(view);
                return holder;
            }
        });
    }

    /**
     * For example, 3 replies become two rows with the flag set to true, while exactly 2 replies
     * stay whole with the flag set to false, so no link is shown.
     */
    public void setComment(List<Comment> commentList) {
        if (CollectionUtils.isNotEmpty(commentList) && commentList.size() > 2) {
            mCommentList = commentList.subList(0, 2);
            isShowMoreReply = true;
        } else {
            mCommentList = commentList;
            isShowMoreReply = false;
        }
        mDatas = mCommentList;

        notifyDataSetChanged();
    }


    class ViewHolder extends BaseViewHolder<Comment> {
        TextView nickNameTV, commentTV, timeTV;
        TextView moreReplyTV;

        public ViewHolder(View view) {
            super(view);
            nickNameTV = (TextView) view.findViewById(R.id.nick_name_tv);
            commentTV = (TextView) view.findViewById(R.id.comment_tv);
            timeTV = (TextView) view.findViewById(R.id.comment_time_tv);
            moreReplyTV = (TextView) view.findViewById(R.id.tv_more_reply);
        }

        @Override
        public void onBindViewHolder(Comment comment) {
            if (ApiManager.getFriendApi().isMyFriend(String.valueOf(comment.getUserId()))) {
                String friendName = ApiManager.getFriendApi().getFriendShowNameIfIsFriend(String.valueOf(comment.getUserId()));
                if (!TextUtils.isEmpty(friendName)) {
                    nickNameTV.setText(friendName);
                } else {
                    nickNameTV.setText(comment.getUserName());
                }
            } else {
                nickNameTV.setText(comment.getUserName());
            }

            commentTV.setText(comment.getContent());
            timeTV.setText(CommonUtils.getShowTime(comment.getTime()));


            nickNameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils.isFastDouleClick()){
                        return;
                    }

                    EventUtil.onEvent("event_click_comment_username");//点击评论昵称数
                    String currentRank = ("评论");

                    EventUtil.onEvent("homepage_from_comment");

                    UIHelper.showUserinfoActivity(mContext,
                                                  String.valueOf(ProfileManager.getInstance().getUserProfile().getUserId()),
                                                  String.valueOf(comment.getUserId()), currentRank);
                }
            });

            // "more replies" entry is shown under the second (last shown) reply
            if (isShowMoreReply && position == 1) {
                // At most two rows are bound, so index 1 is the last one; with a single reply the
                // link never appears.
                moreReplyTV.setVisibility(View.VISIBLE);
            } else {
                moreReplyTV.setVisibility(View.GONE);
            }

            // The link always opens the parent comment's detail screen with false, not the reply
            // in this row.
            moreReplyTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIHelper.showGameCommentDetailActtivity(mContext, mParentComment, false);
                }
            });
        }


    }

}
