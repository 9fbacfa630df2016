/*
 * Carries five values, each with a getter and a setter: the credit count, the Plus expiry string
 * and three bonus flags. Fields start at 0, null and false, so a receiver cannot tell an unset
 * value from a real zero or false.
 */
package com.mingle.twine.models.eventbus;

/** Event bus message: the user's credits, Plus expiry and claimed bonuses as the server now has them. */
public class PowerAccountEvent {
    private int credits;
    /**
     * Kept as the text it was given; nothing here parses it.
     */
    private String powerAccountActiveUntil;
    private boolean uploadVideoBonusClaimed;
    private boolean inviteFriendBonusClaimed;
    private boolean reviewBonusClaimed;

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getPowerAccountActiveUntil() {
        return powerAccountActiveUntil;
    }

    public void setPowerAccountActiveUntil(String powerAccountActiveUntil) {
        this.powerAccountActiveUntil = powerAccountActiveUntil;
    }

    public boolean isUploadVideoBonusClaimed() {
        return uploadVideoBonusClaimed;
    }

    public void setUploadVideoBonusClaimed(boolean claimed) {
        this.uploadVideoBonusClaimed = claimed;
    }

    public boolean isInviteFriendBonusClaimed() {
        return inviteFriendBonusClaimed;
    }

    public void setInviteFriendBonusClaimed(boolean claimed) {
        this.inviteFriendBonusClaimed = claimed;
    }

    public boolean isReviewBonusClaimed() {
        return reviewBonusClaimed;
    }

    public void setReviewBonusClaimed(boolean claimed) {
        this.reviewBonusClaimed = claimed;
    }
}
