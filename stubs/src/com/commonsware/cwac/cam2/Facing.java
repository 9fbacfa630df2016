// Stand-in for com.commonsware.cwac.cam2.Facing (CWAC-Cam2, not served here).
package com.commonsware.cwac.cam2;

public enum Facing {
    FRONT, BACK;

    public boolean isFront() {
        return this == FRONT;
    }
}
