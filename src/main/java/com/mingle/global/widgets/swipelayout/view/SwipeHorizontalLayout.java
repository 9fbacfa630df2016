/*
 * Lays its children side by side so the menu sits past the right edge, and reveals the menu by
 * scrolling its own content, with scrollX running from 0 to the menu width. A horizontal move
 * beyond the touch slop starts a drag; the parent is then told not to intercept, and scrollX
 * follows the finger. On release, settle animates with the Scroller to fully open or closed, and
 * computeScroll drives each frame. state changes only in settle and on detach, and the listener
 * hears only real changes.
 */
package com.mingle.global.widgets.swipelayout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.mingle.global.widgets.swipelayout.listener.SimpleSwipeListener;

/**
 * Swipe-to-reveal row (best as the row's root): the first child is the content (match_parent), the
 * other children form the menu laid out to its right; dragging left scrolls the menu into view.
 */
public class SwipeHorizontalLayout extends FrameLayout {
    private final int touchSlop;
    private final Scroller scroller;
    private SimpleSwipeListener swipeListener;
    /**
     * This is the target of the last settle, set when the animation starts, not when it ends.
     */
    private SwipeState state = SwipeState.CLOSED;
    /**
     * downX and downY hold the press position; lastX is the x of the previous drag step, so each
     * move scrolls by the difference.
     */
    private float downX, downY, lastX;
    private boolean dragging;

    public SwipeHorizontalLayout(Context context) {
        this(context, null);
    }

    public SwipeHorizontalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeHorizontalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setSwipeListener(SimpleSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public SwipeState getSwipeState() {
        return state;
    }

    public void openMenu() {
        settle(SwipeState.OPEN);
    }

    public void closeMenu() {
        settle(SwipeState.CLOSED);
    }

    /** Closes every open swipe layout in view's tree. */
    public static void closeAll(View view) {
        if (view instanceof SwipeHorizontalLayout) {
            if (((SwipeHorizontalLayout) view).state == SwipeState.OPEN)
                ((SwipeHorizontalLayout) view).closeMenu();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                closeAll(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Measured widths are used, so the value is valid only after measuring. It is 0 when there is
     * only content, which stops startDrag from ever starting a drag.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++)
            if (getChildAt(i).getVisibility() != GONE)
                width += getChildAt(i).getMeasuredWidth();
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With a layout 300 px wide and two menu children of 80 px, the menu children land at x
        // 300 and 380, and opening scrolls to 160.
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // A relayout can change the menu width, for example when a menu child becomes GONE, so an
        // open row is snapped to the new width unless an animation is running.
        if (state == SwipeState.OPEN && scroller.isFinished())
            scrollTo(getMenuWidth(), 0);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A positive direction asks whether scrollX can still grow toward the open position; a
        // negative one asks whether the row can still close. SupportSwipeLayoutViewPager passes
        // -dx, so a leftward finger move asks whether the row can open further.
        return direction > 0 ? getScrollX() < getMenuWidth() : getScrollX() > 0;
    }

    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // With a slop of 8, a move of dx -12 and dy 5 starts a drag, while dy 15 does not, because
        // the gesture is then more vertical than horizontal.
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && getMenuWidth() > 0) {
            dragging = true;
            // Shifting lastX by the slop keeps the first step from jumping by the whole slop: at
            // dx -12 with a slop of 8, lastX becomes downX - 8, and the first step scrolls only 4
            // px.
            lastX = downX + (dx > 0 ? touchSlop : -touchSlop);
            // Ancestors such as the list or the pager then cannot take over the rest of this
            // gesture.
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The press is reset here because a child may consume the down event and
                // onTouchEvent would then never see it; returning false lets children get the
                // press.
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                // UP, CANCEL and the other actions are intercepted only while a drag is running.
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // FrameLayout still sees the press, and returning true keeps the rest of the
                // gesture coming here even when no child took it.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A cancel is sent through FrameLayout's own handling so its press state ends
                // before the drag takes over.
                if (!dragging && startDrag(ev))
                    cancelTouch(ev);
                if (dragging) {
                    // A running settle animation is stopped so the finger owns the position.
                    scroller.abortAnimation();
                    // A finger moving left lowers x and raises scrollX. For example, scrollX 40
                    // with lastX 200 and x 190 gives 50, which is then clamped to between 0 and
                    // the menu width.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                    lastX = ev.getX();
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The row snaps to the nearer end: with a 160 px menu, release at 81 opens and
                    // release at 80 closes, because 160 / 2 is 80 and the test is strict.
                    settle(getScrollX() > getMenuWidth() / 2 ? SwipeState.OPEN : SwipeState.CLOSED);
                    return true;
                }
                // A tap on an open row closes it and is consumed, so the content gets no click.
                // This applies only on UP, not on CANCEL.
                if (state == SwipeState.OPEN && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    cancelTouch(ev);
                    closeMenu();
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void cancelTouch(MotionEvent ev) {
        // A copy is changed and sent, so the caller's event stays intact for the code that
        // follows; the copy is recycled afterwards.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * The animation is restarted toward the target even when state is already the target, but the
     * listener is called only on a real change. It is called at once, before the 250 ms animation
     * ends.
     */
    private void settle(SwipeState target) {
        int targetX = target == SwipeState.OPEN ? getMenuWidth() : 0;
        scroller.abortAnimation();
        scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, 250);
        postInvalidateOnAnimation();
        if (state != target) {
            state = target;
            if (swipeListener != null) {
                if (target == SwipeState.OPEN)
                    swipeListener.onOpened(target);
                else
                    swipeListener.onClosed(target);
            }
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller is still running, each frame applies its position and asks for
        // another frame, until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach the row snaps closed without calling the listener.
        scroller.abortAnimation();
        scrollTo(0, 0);
        state = SwipeState.CLOSED;
    }
}
