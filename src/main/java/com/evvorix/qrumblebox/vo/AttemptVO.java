/*
 * Carries one answered question as four text fields through plain getters and setters; nothing is
 * checked or defaulted, so an unset field reads back as null.
 */
package com.evvorix.qrumblebox.vo;

public class AttemptVO {

    private String question;
    private String optionMarkedText;
    private String correctOptionText;
    /**
     * A String, not a boolean, so readers compare whatever text was stored rather than test a
     * flag.
     */
    private String isMarkedCorrect;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOptionMarkedText() {
        return optionMarkedText;
    }

    public void setOptionMarkedText(String optionMarkedText) {
        this.optionMarkedText = optionMarkedText;
    }

    public String getCorrectOptionText() {
        return correctOptionText;
    }

    public void setCorrectOptionText(String correctOptionText) {
        this.correctOptionText = correctOptionText;
    }

    public String getIsMarkedCorrect() {
        return isMarkedCorrect;
    }

    public void setIsMarkedCorrect(String isMarkedCorrect) {
        this.isMarkedCorrect = isMarkedCorrect;
    }
}
