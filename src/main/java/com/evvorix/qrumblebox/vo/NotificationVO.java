/*
 * Carries one challenge between two players as twelve text fields, moved in and out only through
 * getters and setters. No setter validates, converts or defaults its value, so every field,
 * including the times, the bet and the acceptance flag, is returned exactly as stored, and any
 * field never set reads back as null.
 */
package com.evvorix.qrumblebox.vo;

public class NotificationVO {

    private String challengerId;
    private String challengerName;
    private String opponentId;
    private String opponentName;
    /**
     * The three time fields are plain Strings, so no format or ordering between them is enforced
     * here; comparing or parsing them is left to the code that reads them.
     */
    private String timeUpdateChallenge;
    private String timePlayChallenge;
    private String challengeId;
    private String timeOfChallenge;
    /**
     * Text rather than a boolean, so readers must compare the stored string instead of testing a
     * flag.
     */
    private String isAccepted;
    /**
     * The bet is held as text, so any arithmetic on it needs the caller to parse it first.
     */
    private String qrumblesBet;
    private String subCategoryName;
    /**
     * Stored as given, with no check that it forms a valid URL.
     */
    private String opponentPhotoURL;

    public String getChallengerId() {
        return challengerId;
    }

    public void setChallengerId(String challengerId) {
        this.challengerId = challengerId;
    }

    public String getChallengerName() {
        return challengerName;
    }

    public void setChallengerName(String challengerName) {
        this.challengerName = challengerName;
    }

    public String getOpponentId() {
        return opponentId;
    }

    public void setOpponentId(String opponentId) {
        this.opponentId = opponentId;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public String getTimeUpdateChallenge() {
        return timeUpdateChallenge;
    }

    public void setTimeUpdateChallenge(String timeUpdateChallenge) {
        this.timeUpdateChallenge = timeUpdateChallenge;
    }

    public String getTimePlayChallenge() {
        return timePlayChallenge;
    }

    public void setTimePlayChallenge(String timePlayChallenge) {
        this.timePlayChallenge = timePlayChallenge;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public String getTimeOfChallenge() {
        return timeOfChallenge;
    }

    public void setTimeOfChallenge(String timeOfChallenge) {
        this.timeOfChallenge = timeOfChallenge;
    }

    public String getIsAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(String isAccepted) {
        this.isAccepted = isAccepted;
    }

    public String getQrumblesBet() {
        return qrumblesBet;
    }

    public void setQrumblesBet(String qrumblesBet) {
        this.qrumblesBet = qrumblesBet;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getOpponentPhotoURL() {
        return opponentPhotoURL;
    }

    public void setOpponentPhotoURL(String opponentPhotoURL) {
        this.opponentPhotoURL = opponentPhotoURL;
    }

}
