/*
 * Shows a full, untrimmed list of reply comments, one row per reply from the item_comment_reply
 * layout, through a single delegate that matches every item. Each ViewHolder looks up its views at
 * creation. On bind it fills nickname, text, time, area and portrait, and makes the nickname and
 * portrait open the replier's profile. setComment swaps the list and refreshes, while addComment
 * appends into the current list and then refreshes through setComment.
 */
package com.uc108.mobile.gamecenter.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.uc108.mobile.gamecenter.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyAdapter extends MultiItemTypeAdapter<Comment> {
    private Activity mContext;
    /**
     * After the constructor or setComment this is the same object as the inherited mDatas, which
     * the in-place addAll in addComment relies on.
     */
    private List<Comment> mCommentList = new ArrayList<>();

    public CommentReplyAdapter(Activity context, List<Comment> commentList) {
        super(commentList);
        mContext = context;
        mCommentList = commentList;
        // isViewTypeMatch always returns true, so this one delegate builds every row.
        getItemViewDelegateManager().addDelegate(new ItemViewDelegate<Comment>() {
            @Override
            public boolean isViewTypeMatch(Object item, int pos) {
                return true;
            }

            @Override
            public BaseViewHolder<Comment> createHolderView(ViewGroup parent) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_reply, parent, false);
                ViewHolder holder = new ViewHolder(view);
                return holder;
            }
        });
    }

    /**
     * Points both mCommentList and the inherited mDatas at the given list, then rebinds every row.
     */
    public void setComment(List<Comment> commentList) {
        mCommentList = commentList;
        mDatas = mCommentList;
        notifyDataSetChanged();
    }

    /**
     * Appends in place and passes the same list back through setComment only to trigger the
     * refresh; an empty batch changes nothing.
     */
    public void addComment(List<Comment> commentList) {
        if (CollectionUtils.isNotEmpty(commentList)) {
            mCommentList.addAll(commentList);
            setComment(mCommentList);
        }
    }

    class ViewHolder extends BaseViewHolder<Comment> {
        TextView nickNameTV, commentTV, timeTV;
        PortraitAndFrameView headIV;
        TextView cityTV;

        public ViewHolder(View view) {
            super(view);
            nickNameTV = (TextView) view.findViewById(R.id.nick_name_tv);
            commentTV = (TextView) view.findViewById(R.id.comment_tv);
            timeTV = (TextView) view.findViewById(R.id.comment_time_tv);
            headIV = (PortraitAndFrameView) view.findViewById(R.id.head_iv);
            cityTV = (TextView) view.findViewById(R.id.city_tv);
        }

        /**
         * Listeners are set again on every bind because holders are recycled, and each closure
         * must capture the comment of the row now shown.
         */
        @Override
        public void onBindViewHolder(Comment comment) {
            // A friend's non-empty display name wins; otherwise the reply's user name is used.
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

            // Ignores rapid repeat taps, logs the nickname-click and profile-source events, and
            // then opens the replier's profile alongside the signed-in user's id.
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
            // Same flow as the nickname tap, but it logs the portrait-click event id instead.
            headIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils.isFastDouleClick()){
                        return;
                    }

                    EventUtil.onEvent("event_click_comment_head");//点击评论头像
                    String currentRank = ("评论");

                    EventUtil.onEvent("homepage_from_comment");

                    UIHelper.showUserinfoActivity(mContext,
                                                  String.valueOf(ProfileManager.getInstance().getUserProfile().getUserId()),
                                                  String.valueOf(comment.getUserId()), currentRank);
                }
            });

            cityTV.setText(comment.getArea());

            // Loads the avatar and its frame from the reply's two image URLs.
            headIV.loadPortrait(
                    comment.getHeadImg(), //head image url
                    comment.getHeadFrameUrl(), //head frame image url
                    true,
                    null
                                );
        }
    }

}
