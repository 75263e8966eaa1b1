/*
 * Feeds an expandable list, with feedback question types as groups and their questions as
 * children. Every count, item and view is read straight from the FeedBackAnswerType list passed
 * in, so changes to that list show once the adapter is notified. Group rows and child rows share
 * one helper that inflates or reuses a text row and sets its label.
 */
package com.uc108.mobile.gamecenter.friendmodule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.uc108.mobile.gamecenter.friendmodule.bean.FeedBackAnswerType;

import java.util.ArrayList;

/**
 * The feedback questions: a group per question type, a child per question.
 */
public class AutoFeedbackAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<FeedBackAnswerType> mAnswerTypeList;

    public AutoFeedbackAdapter(Context context, ArrayList<FeedBackAnswerType> answerTypeList) {
        mContext = context;
        // A null list becomes an empty one, so getGroupCount returns 0 instead of throwing.
        mAnswerTypeList = answerTypeList == null ? new ArrayList<FeedBackAnswerType>() : answerTypeList;
    }

    @Override
    public int getGroupCount() {
        return mAnswerTypeList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mAnswerTypeList.get(groupPosition).getQuestionAndAnswerListBeans().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mAnswerTypeList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mAnswerTypeList.get(groupPosition).getQuestionAndAnswerListBeans().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since each group's first child is 0.
        // BaseExpandableListAdapter combines them with the group id to tell them apart.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return text(convertView, parent, android.R.layout.simple_expandable_list_item_1, mAnswerTypeList.get(groupPosition).getTypeName());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return text(convertView, parent, android.R.layout.simple_list_item_1,
                mAnswerTypeList.get(groupPosition).getQuestionAndAnswerListBeans().get(childPosition).getQuestion());
    }

    /**
     * Reuses a recycled row when one is given. Both layouts passed in carry android.R.id.text1,
     * which is where the text is set.
     */
    private View text(View convertView, ViewGroup parent, int layout, String text) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
