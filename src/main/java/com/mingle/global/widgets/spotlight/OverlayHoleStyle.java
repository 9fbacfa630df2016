/*
 * Selects the hole shape TutorialOverlay cuts: a circle or a rectangle.
 */
package com.mingle.global.widgets.spotlight;

public enum OverlayHoleStyle {
    Circle,
    Rectangle
}
