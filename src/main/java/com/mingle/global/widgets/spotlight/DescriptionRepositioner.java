package com.mingle.global.widgets.spotlight;

/**
 * Adds the description view to the overlay once it has been drawn.
 */
class DescriptionRepositioner implements OnPostDrawListener {

    final TutorialOverlay overlay;

    DescriptionRepositioner(TutorialOverlay targetOverlay) {
        overlay = targetOverlay;
    }

    @Override
    public void onPostDraw() {

        // Once the description view is a child, it is not added again. positionDescriptionView
        // calls addView, which would fail for a view that already has a parent.
        if (overlay.descriptionView != null && overlay.indexOfChild(overlay.descriptionView) == -1) overlay.positionDescriptionView();
    }
}
