/*
 * Shows a feedback chat in a RecyclerView and sorts each ChatMessage into one of three delegates.
 * A message whose attributeJson has isExpand true becomes an expandable FAQ list. Any other
 * message with msgType 1 or 3 is drawn as a right bubble, and the rest as left bubbles. Both
 * bubble delegates send row taps to the single OnItemClickListener. getListView builds the FAQ row
 * with a banner header and AutoFeedbackAdapter groups, and it routes taps to FeedbackActivity, so
 * its casts need the context to be one. expandedItems remembers open groups so a rebuilt list
 * opens them again.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ctsnschat.chat.CtSnsChatConversation;
import com.ctsnschat.chat.model.ChatMessage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cymevo.m.widgets.recyclerview.adapter.MultiItemTypeAdapter;
import com.cymevo.m.widgets.recyclerview.delegate.ItemViewDelegate;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.HallFrescoImageLoader;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.widget.AutoFeedbackExpandListview;
import com.uc108.mobile.gamecenter.friendmodule.R;
import com.uc108.mobile.gamecenter.friendmodule.bean.FeedBackAnswerType;
import com.uc108.mobile.gamecenter.friendmodule.bean.FeedBackBanner;
import com.uc108.mobile.gamecenter.friendmodule.ui.FeedbackActivity;
import com.uc108.mobile.gamecenter.friendmodule.ui.view.ChatMsgItemForFeedback;
import com.uc108.mobile.gamecenter.friendmodule.ui.view.ChatMsgItemForFeedbackLeft;
import com.uc108.mobile.gamecenter.friendmodule.ui.view.ChatMsgItemForFeedbackRight;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FeedbackAdapter extends MultiItemTypeAdapter {
     List<ChatMessage> messagelist;
     Context mContext;
     CtSnsChatConversation conversation;
     private FeedBackBanner feedBackBanner;
     CtSimpleDraweView simpleDraweeView;
     ArrayList<FeedBackAnswerType> answerTypeList;
     AutoFeedbackExpandListview listView;
     private AutoFeedbackAdapter autoFeedbackAdapter;
     /**
      * Holds the positions of the FAQ groups that are open. It lives on the adapter, not on a list
      * view, because getListView builds a new AutoFeedbackExpandListview each time a holder is
      * created.
      */
     private  List<Integer> expandedItems = new ArrayList<> ();
    public FeedbackAdapter(CtSnsChatConversation conversation, Context context, List<ChatMessage> dataArray,ArrayList<FeedBackAnswerType> answerTypeList,FeedBackBanner feedBackBanner) {
        super(dataArray);
        // Stable ids here are just positions, as getItemId returns the index, so an id names a
        // slot and not a particular message.
        setHasStableIds(true);
        mContext = context;
        messagelist = dataArray;
        this.answerTypeList = answerTypeList;
        this.conversation = conversation;
        this.feedBackBanner=feedBackBanner;
        // Built once and handed to every FAQ list that getListView creates, so all of them show
        // the same answerTypeList groups.
        autoFeedbackAdapter= new AutoFeedbackAdapter(mContext,answerTypeList);
        // If initAdapter throws, the error is printed and the delegates added before the failure
        // stay registered.
        try {
            initAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private void initAdapter() {
        getItemViewDelegateManager().addDelegate(new ItemViewDelegate<ChatMessage>() {

            // isViewTypeMatch stores the message it last tested here, and createHolderView reads
            // it to build the item view. Each bind then replaces the shown content through
            // setData.
            private  com.ctsnschat.chat.model.ChatMessage chatMessage;
            @Override
            public boolean isViewTypeMatch(com.ctsnschat.chat.model.ChatMessage chatMessage, int position) {
                this.chatMessage = chatMessage;
                boolean isRightMsg = false;
                try {
                    // A missing or non-integer msgType throws JSONException, which leaves
                    // isRightMsg false, so the message goes to the left delegate, as one with no
                    // attributeJson does.
                    if (chatMessage.attributeJson != null && (chatMessage.attributeJson.getInt("msgType")==1||chatMessage.attributeJson.getInt("msgType")==3)){
                        isRightMsg=true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Matches only messages that are not expand rows and have msgType 1 or 3. For
                // example, {"msgType":3} gives isRightMsg true and isExpand false, so it matches
                // here, while {"msgType":1,"isExpand":true} goes to the third delegate.
                return (chatMessage.attributeJson == null || !chatMessage.attributeJson.optBoolean("isExpand"))&&isRightMsg;
            }

            @Override
            public BaseViewHolder createHolderView(ViewGroup viewGroup) {
                ChatMsgItemForFeedback chatMsgItemForFeedback = new ChatMsgItemForFeedbackRight(chatMessage,chatMessage.msgTime, mContext);
                return new BaseViewHolder(chatMsgItemForFeedback.getLayout()) {
                    @Override
                    public void onBindViewHolder(Object data) {
                        chatMsgItemForFeedback.setData((ChatMessage) data);
                        // The click listener is set again on every bind, because recycled holders
                        // show different messages.
                        super.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                if(itemClickListener!=null)
                                    itemClickListener.onItemClick();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });


                    }
                };
            }
        });
        getItemViewDelegateManager().addDelegate(new ItemViewDelegate<ChatMessage>() {

            private  com.ctsnschat.chat.model.ChatMessage chatMessage;

            @Override
            public boolean isViewTypeMatch(com.ctsnschat.chat.model.ChatMessage chatMessage, int position) {
                this.chatMessage = chatMessage;
                boolean isRightMsg = false;
                try {
                    if (chatMessage.attributeJson != null && (chatMessage.attributeJson.getInt("msgType")==1||chatMessage.attributeJson.getInt("msgType")==3)){
                        isRightMsg=true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The mirror of the right delegate. It takes non-expand messages whose msgType is
                // not 1 or 3, or is unreadable, and messages with no attributeJson. With the third
                // delegate, each message matches exactly one delegate.
                return (chatMessage.attributeJson == null || !chatMessage.attributeJson.optBoolean("isExpand"))&&!isRightMsg;
            }

            @Override
            public BaseViewHolder createHolderView(ViewGroup viewGroup) {
                ChatMsgItemForFeedback chatMsgItemForFeedback = new ChatMsgItemForFeedbackLeft(chatMessage,chatMessage.msgTime, mContext);
                return new BaseViewHolder(chatMsgItemForFeedback.getLayout()) {
                    @Override
                    public void onBindViewHolder(Object data) {
                        chatMsgItemForFeedback.setData((ChatMessage) data);
                        super.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                if(itemClickListener!=null)
                                    itemClickListener.onItemClick();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });


                    }
                };
            }
        });
        getItemViewDelegateManager().addDelegate(new ItemViewDelegate<ChatMessage>() {
            @Override
            public boolean isViewTypeMatch(ChatMessage chatMessage, int position) {
                // Claims only messages flagged isExpand, which the two bubble delegates both
                // reject.
                return chatMessage.attributeJson != null && chatMessage.attributeJson.optBoolean("isExpand");
            }
            @Override
            public BaseViewHolder createHolderView(ViewGroup viewGroup) {

                // The FAQ content is set up only when the holder is created, so onBindViewHolder
                // has nothing to update.
                return new BaseViewHolder(getListView()) {
                    @Override
                    public void onBindViewHolder(Object data) {

                    }
                };
            }
        });
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Builds a fresh FAQ list each call and also stores it in the listView field, so that field
     * refers to the list built most recently.
     */
    private AutoFeedbackExpandListview getListView(){
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = new AutoFeedbackExpandListview(mContext);
        listView.setLayoutParams(layoutParams);
        // With no answer types, the list returns bare: no banner, adapter, listeners or restored
        // expansion.
        if(answerTypeList==null){
            return listView;
        }
        listView.setGroupIndicator(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setChildDivider(mContext.getResources().getDrawable(R.drawable.divider_expand_child));
        listView.setDividerHeight(1);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_feedback_expand_topimage,null);
        simpleDraweeView = view.findViewById(R.id.iv_banner);
        // Without a banner, an empty URL is passed to the image loader.
        HallFrescoImageLoader.loadImage(simpleDraweeView,feedBackBanner!=null?feedBackBanner.getImgUrl():"");
        listView.addHeaderView(view);
        listView.setAdapter(autoFeedbackAdapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // groupPosition and childPosition index answerTypeList and its question list
                // directly. Returning true marks the click as handled.
                FeedBackAnswerType.QuestionAndAnswerListBean questionAndAnswerListBean= answerTypeList.get(groupPosition).getQuestionAndAnswerListBeans().get(childPosition);
                ((FeedbackActivity)mContext).sendMsg(questionAndAnswerListBean);
                SensorsDataAutoTrackHelper.trackExpandableListViewOnChildClick(expandableListView, view, groupPosition, childPosition);
                return true;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // Toggles the group by hand and keeps expandedItems in step. Integer.valueOf
                // removes by value, not by index: with [0, 2] and group 2, remove(2) as an int
                // would look for index 2 and fail, while the boxed form removes the entry 2.
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroup(groupPosition);
                    expandedItems.remove(Integer.valueOf(groupPosition));
                } else {
                    expandableListView.expandGroup(groupPosition);
                    expandedItems.add(groupPosition);
                }
                SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(expandableListView, view, groupPosition);
                // Returning true stops the list's own toggle, so each tap flips the group only
                // once.
                return true;
            }
        });


        // Every touch calls onRootClicked first. Returning false lets the list go on to scroll and
        // handle clicks as usual.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
               ((FeedbackActivity)mContext).onRootClicked();
                return false;
            }
        });
        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The banner opens a web page only when a banner exists and its URL is not empty.
                if(feedBackBanner!=null&&!TextUtils.isEmpty(feedBackBanner.getURL())){
                    ApiManager.getHallApi().showEventWebActivity(mContext,feedBackBanner.getURL(),feedBackBanner.getTitle());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Opens again the groups that were open before, so a newly created list keeps the user's
        // expansion.
        for (Integer groupPosition: expandedItems){
            listView.expandGroup(groupPosition);
        }

        return listView;
    }

    /**
     * Shared by the left and right bubble delegates, and may be null, in which case taps are only
     * tracked.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick();
    }

}
