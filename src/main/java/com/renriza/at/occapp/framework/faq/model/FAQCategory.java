/*
 * Holds the questions and answers of one FAQ category as two parallel arrays.
 */
package com.renriza.at.occapp.framework.faq.model;

/**
 * One FAQ category; answers[i] belongs to questions[i].
 */
public class FAQCategory {

    private final String[] questions;
    private final String[] answers;

    public FAQCategory(String[] questions, String[] answers) {
        // Both arrays are stored as given, not copied, so their lengths must stay equal for the
        // index pairing to hold.
        this.questions = questions;
        this.answers = answers;
    }

    public String[] getQuestions() {
        return questions;
    }

    public String[] getAnswers() {
        return answers;
    }
}
