/*
 * Event carrying one int position, set in the constructor and read through getPosition.
 */
package com.mingle.twine.models.eventbus;

public class UpdateMeetPosition {
    private int position;

    public UpdateMeetPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
