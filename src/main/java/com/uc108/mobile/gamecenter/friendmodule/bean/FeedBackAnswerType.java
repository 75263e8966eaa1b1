/*
 * Holds a group name and its question-and-answer pairs as loaded. There are no setters, so the
 * values come from deserialization.
 */
package com.uc108.mobile.gamecenter.friendmodule.bean;

import java.util.List;

/**
 * One group of the feedback screen's common questions, each with its answer.
 */
public class FeedBackAnswerType {
    private String typeName;
    private List<QuestionAndAnswerListBean> questionAndAnswerList;

    public String getTypeName() {
        return typeName;
    }

    /**
     * Returns the held list itself, not a copy; it is null unless set.
     */
    public List<QuestionAndAnswerListBean> getQuestionAndAnswerListBeans() {
        return questionAndAnswerList;
    }

    public static class QuestionAndAnswerListBean {
        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
