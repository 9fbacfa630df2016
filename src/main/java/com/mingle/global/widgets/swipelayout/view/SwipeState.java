/*
 * The two ends a SwipeHorizontalLayout settles to; positions during a drag keep the last settled
 * target.
 */
package com.mingle.global.widgets.swipelayout.view;

public enum SwipeState {
    CLOSED, OPEN
}
