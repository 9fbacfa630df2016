// Stand-in for com.commonsware.cwac.cam2.FocusMode (CWAC-Cam2, not served here).
package com.commonsware.cwac.cam2;

public enum FocusMode {
    CONTINUOUS, OFF, EDOF
}
