/*
 * Pairs one FAQ question with its answer text.
 */
package com.renriza.at.occapp.framework.faq.model;

/**
 * One question with its answer (HTML).
 */
public class QuestionItem {

    private final String question;
    private final String answer;

    /**
     * Both values are stored as given and cannot change afterwards, since the fields are final.
     */
    public QuestionItem(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
