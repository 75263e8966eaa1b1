/*
 * Renders a list of Comment objects as RecyclerView rows, using one of two row layouts fixed at
 * construction by CommentLayoutType. A single delegate matches every item, inflates the row and
 * builds a ViewHolder, whose bind call hands the comment and its adapter position to
 * setViewHolder. A comment whose id is "0" is drawn as a no-comment placeholder row. Any other
 * comment fills its nickname, expandable text, time, area and portrait, nests at most two replies
 * in a CommentReplySimpleAdapter, and wires clicks to the profile and comment-detail screens.
 * setComment replaces the list, and addComment appends to it in place.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.sdk.profile.ProfileManager;
import com.cymevo.m.widgets.portrait.PortraitAndFrameView;
import com.cymevo.m.widgets.recyclerview.adapter.MultiItemTypeAdapter;
import com.cymevo.m.widgets.recyclerview.delegate.ItemViewDelegate;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.CommonUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamecenter.R;
import com.uc108.mobile.gamecenter.bean.Comment;
import com.uc108.mobile.gamecenter.ui.BaseGameActivity;
import com.uc108.mobile.gamecenter.ui.UIHelper;
import com.uc108.mobile.gamecenter.widget.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends MultiItemTypeAdapter<Comment> {
    /**
     * Used to inflate rows, build the nested reply adapters and launch the profile and detail
     * screens.
     */
    private BaseGameActivity mContext;
    /**
     * Kept as the same list object the base adapter holds, so the in-place appends in addComment
     * are seen by the base adapter without reassigning anything.
     */
    private List<Comment> mCommentList = new ArrayList<Comment>();
    private CommentLayoutType mLayoutType;

    /**
     * Keyed by adapter position and handed to each ExpandableTextView on bind, so a row keeps its
     * expanded or collapsed state when its view is recycled and rebound.
     */
    private SparseBooleanArray mCollapsedStatus;//记录expendtextview的展开状态

    /**
     * Only COMMENT_IN_GAME_DETAIL selects the game-detail layout; any other value, including
     * COMMENT_IN_NEWS, gets the news layout.
     */
    public enum CommentLayoutType {
        /*游戏详情中的评论*/
        COMMENT_IN_GAME_DETAIL,
        /*新闻中的评论*/
        COMMENT_IN_NEWS,
    }

    /**
     * mLayoutType is read only when createHolderView runs, so it only has to be set before the
     * first row is created, not before initAdapter registers the delegate.
     */
    public CommentAdapter(BaseGameActivity context, List<Comment> commentList, CommentLayoutType layoutType) {
        super(commentList);
        mContext = context;
        mCommentList = commentList;
        mCollapsedStatus = new SparseBooleanArray();
        mLayoutType = layoutType;
        initAdapter();
    }

    /**
     * Registers the only delegate; because isViewTypeMatch returns true for every item, every row
     * is built and bound through it.
     */
    private void initAdapter() {
        getItemViewDelegateManager().addDelegate(new ItemViewDelegate<Comment>() {

            @Override
            public boolean isViewTypeMatch(Object item, int pos) {
                return true;
            }

            @Override
            public BaseViewHolder<Comment> createHolderView(ViewGroup parent) {
                View view = null;
                if (mLayoutType == CommentLayoutType.COMMENT_IN_GAME_DETAIL) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_in_gamedetail, parent, false);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_in_news, parent, false);
                }
                ViewHolder holder = new ViewHolder(view);
                return holder;
            }
        });
    }

    /**
     * Points both mCommentList and the inherited mDatas at the new list so they stay one object,
     * which addComment depends on when it appends.
     */
    public void setComment(List<Comment> commentList) {
        mCommentList = commentList;
        mDatas = mCommentList;
        notifyDataSetChanged();
    }

    /**
     * Appends into whatever list setComment or the constructor installed; an empty batch triggers
     * no refresh, and a non-empty one rebinds every row.
     */
    public void addComment(List<Comment> commentList) {
        if (CollectionUtils.isNotEmpty(commentList)) {
            for (Comment comment : commentList) {
                mCommentList.add(comment);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Views are looked up once in initItemView at creation. Each bind passes getAdapterPosition(),
     * which is also the key into mCollapsedStatus for the expandable text.
     */
    class ViewHolder extends BaseViewHolder<Comment> {

        PortraitAndFrameView headIV;
        TextView nickNameTV, timeTV;
        ExpandableTextView commentETV;

        ImageView replyIV;

        TextView cityTV;

        RecyclerView replyLV;

        TextView noCommentTV;//没有评论

        //评论item头部布局
        RelativeLayout commentHeaderRL;

        public ViewHolder(View view) {
            super(view);
            initItemView(this, view);
        }

        @Override
        public void onBindViewHolder(Comment comment) {
            setViewHolder(getAdapterPosition(), this, comment);
        }
    }

    private void initItemView(ViewHolder viewHolder, View convertView) {
        viewHolder.headIV = (PortraitAndFrameView) convertView.findViewById(R.id.headPortraitAndFrameView);
        viewHolder.nickNameTV = (TextView) convertView.findViewById(R.id.nick_name_tv);
        viewHolder.commentETV = (ExpandableTextView) convertView.findViewById(R.id.comment_etv);
        viewHolder.timeTV = (TextView) convertView.findViewById(R.id.comment_time_tv);
        viewHolder.replyIV = (ImageView) convertView.findViewById(R.id.reply_iv);
        viewHolder.replyLV = (RecyclerView) convertView.findViewById(R.id.reply_list_lv);
        viewHolder.cityTV = (TextView) convertView.findViewById(R.id.city_tv);
        viewHolder.noCommentTV = (TextView) convertView.findViewById(R.id.no_comment_tv);
        viewHolder.commentHeaderRL = (RelativeLayout) convertView.findViewById(R.id.rl_comment_header);
    }

    /**
     * Both branches set visibility explicitly because holders are recycled: a row last bound as a
     * placeholder must have its comment views shown again, and the reverse.
     */
    private void setViewHolder(int position, ViewHolder viewHolder, final Comment comment) {
        // An id of "0" marks a placeholder entry that shows only the no-comment text.
        if (!comment.getId().equals("0")) {
            viewHolder.noCommentTV.setVisibility(View.GONE);
            viewHolder.headIV.setVisibility(View.VISIBLE);
            viewHolder.nickNameTV.setVisibility(View.VISIBLE);
            viewHolder.commentETV.setVisibility(View.VISIBLE);
            viewHolder.timeTV.setVisibility(View.VISIBLE);
            viewHolder.replyIV.setVisibility(View.VISIBLE);
            viewHolder.cityTV.setVisibility(View.VISIBLE);

            // Only the first two replies are shown inline; the rest are reached through the detail
            // screen.
            List<Comment> replyList = comment.getListReply();
            if (CollectionUtils.isNotEmpty(replyList)) {
                CommentReplySimpleAdapter replyAdapter;
                viewHolder.replyLV.setVisibility(View.VISIBLE);
                // For example, 5 replies become a subList view of the first two, passed with true
                // so the nested adapter shows its more-replies link; 2 replies are passed
                // unchanged with false.
                if (replyList.size() > 2) {
                    replyList = replyList.subList(0, 2);
                    replyAdapter = new CommentReplySimpleAdapter(mContext, replyList, comment, true);
                } else {
                    replyAdapter = new CommentReplySimpleAdapter(mContext, replyList, comment, false);
                }
                // A fresh nested adapter is created on every bind, so a recycled row never keeps
                // replies from a previous comment.
                viewHolder.replyLV.setAdapter(replyAdapter);
            } else {
                viewHolder.replyLV.setVisibility(View.GONE);
            }

            // A friend's display name is preferred when the commenter is a friend and that name is
            // non-empty; otherwise the comment's own user name is shown.
            if (ApiManager.getFriendApi().isMyFriend(String.valueOf(comment.getUserId()))) {
                String friendName = ApiManager.getFriendApi().getFriendShowNameIfIsFriend(String.valueOf(comment.getUserId()));
                if (!TextUtils.isEmpty(friendName)) {
                    viewHolder.nickNameTV.setText(friendName);
                } else {
                    viewHolder.nickNameTV.setText(comment.getUserName());
                }
            } else {
                viewHolder.nickNameTV.setText(comment.getUserName());
            }


            // The position argument picks this row's saved expand state out of mCollapsedStatus.
            viewHolder.commentETV.setText(comment.getContent(), mCollapsedStatus, position);
            viewHolder.timeTV.setText(CommonUtils.getShowTime(comment.getTime()));
            viewHolder.cityTV.setText(comment.getArea());

            // The reply icon opens the comment detail screen with true, while a tap on the header
            // area opens it with false.
            viewHolder.replyIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UIHelper.showGameCommentDetailActtivity(mContext, comment, true);
                }
            });

            viewHolder.headIV.loadPortrait(
                    comment.getHeadImg(), //head image url
                    comment.getHeadFrameUrl(), //head frame image url
                    true,
                    null
            );
            // Ignores rapid repeat taps, records two analytics events, then opens the profile
            // screen with the signed-in user's id, the commenter's id and the fixed source label
            // "评论".
            viewHolder.headIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils.isFastDouleClick()){
                        return;
                    }

                    EventUtil.onEvent("event_click_comment_head");//点击评论头像数
                    String currentRank = "评论";
                    EventUtil.onEvent("homepage_from_comment");
                    UIHelper.showUserinfoActivity(mContext,
                            String.valueOf(ProfileManager.getInstance().getUserProfile().getUserId()),
                            String.valueOf(comment.getUserId()), currentRank);
                }
            });

            // Does the same as the portrait tap except for the first analytics event id.
            viewHolder.nickNameTV.setOnClickListener(new View.OnClickListener() {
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

            viewHolder.commentHeaderRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils.isFastDouleClick()){
                        return;
                    }

                    EventUtil.onEvent("event_click_comment_item");//点击展开评论详情页数

                    UIHelper.showGameCommentDetailActtivity(mContext, comment, false);
                }
            });
        } else {
            // For the placeholder, every comment view is hidden, the reply list included, and only
            // the no-comment text is shown.
            viewHolder.headIV.setVisibility(View.GONE);
            viewHolder.nickNameTV.setVisibility(View.GONE);
            viewHolder.commentETV.setVisibility(View.GONE);
            viewHolder.timeTV.setVisibility(View.GONE);
            viewHolder.replyIV.setVisibility(View.GONE);
            viewHolder.replyLV.setVisibility(View.GONE);
            viewHolder.cityTV.setVisibility(View.GONE);
            viewHolder.noCommentTV.setVisibility(View.VISIBLE);
        }

    }

}
