/*
 * Full-screen FrameLayout that dims the display with a translucent bitmap, cuts a transparent
 * circle or rectangle around a target view, and can add a border, a connecting line, a pointer
 * image and a description view beside that hole. Each onDraw pass reads the target's screen
 * position, refills the bitmap, cuts the hole, computes the line endpoints and draws the line,
 * draws the pointer, paints the bitmap onto the view canvas and then calls the post-draw listener.
 * That listener adds the description view once, placed from the line end computed in the same
 * pass. Most setters store a value and invalidate to trigger that pass again. Touches are consumed
 * unless they land on the target or description view while that view is allowed to receive clicks.
 */
package com.mingle.global.widgets.spotlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mingle.global.util.DimenUtils;

public class TutorialOverlay extends FrameLayout {

    /**
     * 正在绘制叠加层
     */
    private Canvas canvas;

    /**
    * 叠加的背景图像*/
    private Bitmap bitmap;

    /**
     * The overlay background color.
     */
    private int overlayBackgroundColor = defaultOverlayColor;

    /**
     * The hole shape.value = circle(default) or rectangle.
     */
    private OverlayHoleStyle holeShape = defaultHoleShape;

    /**
     * The hole background color.
     */
    private int holeBackgroundColor = 0;

    /**
     * The hole border color.
     */
    private int holeBorderColor = Color.WHITE;

    /**
     * The hole border width.
     */
    private int holeBorderWidth = 0;

    /**
     * Extra pixels around the target on every side for the rectangle hole, added to the radius for
     * the circle, and moving the start of the connecting line outward.
     */
    private int holePadding = 0;

    /**
     * The paint which is responsable for the clean operation (create the hole).
     */
    private Paint holePaint;

    /**
     * The paint for the border.
     */
    private Paint borderPaint;

    /**
     * 目标视图
     */
    private View targetView;

    /**
     * 目标视图位置
     */
    private int[] targetLocation = new int[2];

    /**
     * Whether or not allow the user to click on the target view
     */
    private boolean allowClickOnTargetView = true;

    /**
     * Allow the user to click on the description view.
     */
    private boolean allowClickOnDescriptionView = true;

    /**
     * The description view.
     */
    View descriptionView;

    /**
     * The description gravity.
     */
    private int descriptionGravity = Gravity.BOTTOM;

    /*
     * The description margin.
     */
    private int descriptionMargin = 0;

    /**
     * The connected line visibility
     */
    private int connectedLineVisibility = INVISIBLE;

    /**
     * The connected line length.
     */
    private int connectedLineLength = 0;

    /**
     * Line Paint;
     */
    private Paint linePaint;

    /**
     * X coordinate of the starting connected line;
     */
    private int lineStartX = 0;

    /**
     * X coordinate of the ending connected line;
     */
    private int lineEndX = 0;

    /**
     * Y coordinate of the starting connected line;
     */
    private int lineStartY = 0;

    /**
     * Y coordinate of the ending connected line;
     */
    private int lineEndY = 0;

    /**
     * The pointer resource id.
     */
    private int pointerResourceId;

    /**
     * The pointer paint.
     */
    private Paint pointerPaint;

    /**
     * Only CENTER, LEFT and RIGHT place the pointer; any other value leaves it undrawn.
     */
    private int pointerGravity = Gravity.CENTER;

    /**
     * Called at the end of every onDraw; DescriptionRepositioner adds the description view only
     * while it is not yet a child, so placement happens once per added view.
     */
    private OnPostDrawListener drawListener = new DescriptionRepositioner(this);

    /**
     * Default overlay background color.
     */
    private static final int defaultOverlayColor = Color.parseColor("#99000000");

    /**
     * Default hole shape.
     */
    private static final OverlayHoleStyle defaultHoleShape = OverlayHoleStyle.Circle;

    public TutorialOverlay(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        // The bitmap, canvas and every paint exist only for an Activity context; setters that
        // touch a paint or the bitmap, and onDraw, depend on them.
        if (context instanceof Activity) {
            // A ViewGroup skips onDraw by default, and the whole overlay is painted in onDraw.
            this.setWillNotDraw(false);

            // get screen size
            Point size = new Point();
            // The bitmap covers the display size and is drawn at the view's origin while hole
            // positions come from screen coordinates, so the hole lines up with the target only
            // when this overlay starts at the screen's top-left corner.
            size.x = context.getResources().getDisplayMetrics().widthPixels;
            size.y = context.getResources().getDisplayMetrics().heightPixels;

            bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(overlayBackgroundColor);
            canvas = new Canvas(bitmap);

            holePaint = new Paint();
            holePaint.setColor(holeBackgroundColor);
            // CLEAR makes every pixel this paint covers fully transparent, which is what opens the
            // hole in the dimmed bitmap.
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            holePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(holeBorderWidth);
            borderPaint.setColor(holeBorderColor);
            borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            // The line starts with the border's width and color; setHoleBorderWidth later updates
            // both paints, while setHoleBorderColor changes only borderPaint.
            linePaint.setStrokeWidth(holeBorderWidth);
            linePaint.setColor(holeBorderColor);
            linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            pointerPaint = new Paint();
            pointerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }
    }

    /**
     * 用于设置叠加层的背景颜色。
     *
     * @param resourcesId
     *       颜色。
     */

    @Override
    public void setBackgroundColor(int resourcesId) {
        // The argument is used directly as an ARGB color, and the refill wipes any hole until the
        // next onDraw cuts it again.
        overlayBackgroundColor = resourcesId;
        bitmap.eraseColor(overlayBackgroundColor);
        canvas = new Canvas(bitmap);
        invalidate();
    }

    /**
     * 用于获取洞形状。
     *
     * @return 返回洞形状。
     */
    public OverlayHoleStyle getHoleStyle() {
        return holeShape;
    }

    /**
     *
     * @param shape
     *       可以是一个圆或矩形。
     */
    public void setHoleStyle(OverlayHoleStyle shape) {
        // No invalidate here, so the new shape appears on the next draw that something else
        // triggers.
        holeShape = shape;
    }

    /**
     * 设置背景颜色的洞。
     *
     * @param color
     *       设置洞的颜色。
     */
    public void setHoleBackgroundColor(int color) {
        holeBackgroundColor = color;
        holePaint.setColor(holeBackgroundColor);
        invalidate();
    }

    /**
     * @param color
     *       用于设置洞边框颜色。
     *
     */
    public void setHoleBorderColor(int color) {
        holeBorderColor = color;
        borderPaint.setColor(holeBorderColor);
        invalidate();
    }

    /**
     * @param width
     *       用于设置洞边框和连接线的宽度。
     */
    public void setHoleBorderWidth(int width) {
        holeBorderWidth = width;
        borderPaint.setStrokeWidth(holeBorderWidth);
        linePaint.setStrokeWidth(holeBorderWidth);
        invalidate();
    }

    /**
     * @return holePadding的洞。
     */
    public int getHolePadding() {
        return holePadding;
    }

    /**
     * 设置洞的填充。和它们的边界。
     *
     */
    public void setHolePadding(int width) {
        holePadding = width;
        invalidate();
    }

    /**
     * @return 返回目标视图。
     */
    public View getTargetView() {
        return targetView;
    }

    /**
     * 设置目标视图。
     */
    public void setTargetView(View view) {
        // A null view is ignored, so once a target is set this setter cannot clear it and onDraw
        // keeps cutting a hole.
        if (view != null) {
            targetView = view;
            invalidate();
        }
    }

    /**
     * Allow or not the user to click on the target view.
     */
    public void setIsAllowClickOnTargetView(boolean allow) {
        // Read only by onTouchEvent, so no redraw is needed.
        allowClickOnTargetView = allow;
    }

    /**
     * 用于设置连接线的长度
     * 洞和描述视图。
     */
    public void setConnectedLineLength(int length) {
        this.connectedLineLength = length;
        invalidate();
    }

    /**
     * @return 返回图像的描述。
     */
    public View getDescriptionView() {
        return descriptionView;
    }

    public void setDescriptionView(View view) {
        // The new view is added by the post-draw listener on the next pass if it is not already a
        // child; this method does not remove a view added earlier.
        descriptionView = view;
        invalidate();
    }

    /**
     * @param gravity VALUE = Gravity.TOP , Gravity.BOTTOM,Gravity.RIGHT,Gravity.LEFT。
     * 给出了这个描述视图的重力
     */
    public void setDescriptionGravity(int gravity) {
        // Matched with == against LEFT, TOP, RIGHT and BOTTOM only; a combined value such as
        // TOP|LEFT matches none, so the line endpoints keep their previous values and the
        // description is placed at 0,0 before screen clamping.
        descriptionGravity = gravity;
        invalidate();
    }

    /**
     *
     * 设置这个描述视图的间距，左，右，上，下。
     */
    public void setDescriptionMargin(int margin) {
        descriptionMargin = margin;
        invalidate();
    }

    /**
     * 用于设置可视性用于连接线
     * 将描述视图连接到孔。
     */
    public void setConnectedLineVisibility(int visibility) {
        // Only View.VISIBLE draws the line; the endpoints are computed either way because they
        // also position the description view.
        connectedLineVisibility = visibility;
        invalidate();
    }


    /**
     * Zero means no pointer is drawn.
     */
    public void setPointerResourceId(int resourceId) {
        pointerResourceId = resourceId;
        invalidate();
    }

    public void setPointerGravity(int gravity) {
        pointerGravity = gravity;
        invalidate();
    }

    /**
     * Allow or not the user to click on the description view.
     */
    public void setIsAllowClickOnDescriptionView(boolean allow) {
        allowClickOnDescriptionView = allow;
    }

    /**
     * 用来绘制洞在视图。
     */
    private void drawHole() {
        // Clears the padded rectangle and then strokes the border on the same bounds, so the clear
        // does not erase the border; a target at (100,200) sized 80x40 with padding 10 gives
        // (90,190)-(190,250).
        if (holeShape == OverlayHoleStyle.Rectangle) {
            canvas.drawRect(targetLocation[0] - holePadding, targetLocation[1] - holePadding, targetLocation[0] + targetView.getWidth() + holePadding,
                    targetLocation[1] + targetView.getHeight() + holePadding, holePaint);
            canvas.drawRect(targetLocation[0] - holePadding, targetLocation[1] - holePadding, targetLocation[0] + targetView.getWidth() + holePadding,
                    targetLocation[1] + targetView.getHeight() + holePadding, borderPaint);

        } else if (holeShape == OverlayHoleStyle.Circle) {
            // div can be the width when width>height or the height when
            // height>width
            int div = 0;

            // The radius is half the longer side plus padding: the same 80x40 target with padding
            // 10 gives a circle of radius 50 centered at (140,220).
            if (targetView.getHeight() > targetView.getWidth()) {
                div = (targetView.getHeight() / 2 + holePadding);
            } else
                div = (targetView.getWidth() / 2 + holePadding);

            canvas.drawCircle(targetLocation[0] + targetView.getWidth() / 2, targetLocation[1] + targetView.getHeight() / 2, div, holePaint);
            canvas.drawCircle(targetLocation[0] + targetView.getWidth() / 2, targetLocation[1] + targetView.getHeight() / 2, div, borderPaint);
        }

    }

    /**
     * 用来计算两个坐标视图和描述连接线之间的洞。
     */
    private void computeConnectedLine() {
        // Repeats drawHole's radius so a circle line starts exactly on the hole edge.
        if (this.holeShape == OverlayHoleStyle.Circle) {
            // div can be the width when width>height or the height when
            // height>width
            int div = 0;
            if (targetView.getHeight() > targetView.getWidth()) {
                div = (targetView.getHeight() / 2 + holePadding);
            } else
                div = (targetView.getWidth() / 2 + holePadding);

            // Each branch starts the line at the hole edge facing the description and extends it
            // outward by connectedLineLength; with radius 50 at (140,220), length 30 and BOTTOM,
            // it runs from (140,270) to (140,300).
            if (descriptionGravity == Gravity.LEFT) {
                this.lineStartX = targetLocation[0] + targetView.getWidth() / 2 - div;
                this.lineEndX = targetLocation[0] + targetView.getWidth() / 2 - div - connectedLineLength;
                this.lineStartY = targetLocation[1] + targetView.getHeight() / 2;
                this.lineEndY = targetLocation[1] + targetView.getHeight() / 2;

            } else if (descriptionGravity == Gravity.TOP) {
                this.lineStartX = targetLocation[0] + targetView.getWidth() / 2;
                this.lineEndX = targetLocation[0] + targetView.getWidth() / 2;
                this.lineStartY = targetLocation[1] + targetView.getHeight() / 2 - div;
                this.lineEndY = targetLocation[1] + targetView.getHeight() / 2 - div - connectedLineLength;

            } else if (descriptionGravity == Gravity.RIGHT) {
                this.lineStartX = targetLocation[0] + targetView.getWidth() / 2 + div;
                this.lineEndX = targetLocation[0] + targetView.getWidth() / 2 + div + connectedLineLength;
                this.lineStartY = targetLocation[1] + targetView.getHeight() / 2;
                this.lineEndY = targetLocation[1] + targetView.getHeight() / 2;

            } else if (descriptionGravity == Gravity.BOTTOM) {
                this.lineStartX = targetLocation[0] + targetView.getWidth() / 2;
                this.lineEndX = targetLocation[0] + targetView.getWidth() / 2;
                this.lineStartY = targetLocation[1] + targetView.getHeight() / 2 + div;
                this.lineEndY = targetLocation[1] + targetView.getHeight() / 2 + div + connectedLineLength;
            }
        } else if (this.holeShape == OverlayHoleStyle.Rectangle) {

            // The rectangle line starts at the midpoint of the padded edge facing the description.
            if (descriptionGravity == Gravity.LEFT) {
                this.lineStartX = targetLocation[0] - holePadding;
                this.lineEndX = targetLocation[0] - holePadding - connectedLineLength;
                this.lineStartY = targetLocation[1] + targetView.getHeight() / 2;
                this.lineEndY = targetLocation[1] + targetView.getHeight() / 2;

            } else if (descriptionGravity == Gravity.TOP) {
                this.lineStartX = targetLocation[0] + targetView.getWidth() / 2;
                this.lineEndX = targetLocation[0] + targetView.getWidth() / 2;
                this.lineStartY = targetLocation[1] - holePadding;
                this.lineEndY = targetLocation[1] - holePadding - connectedLineLength;

            } else if (descriptionGravity == Gravity.RIGHT) {
                this.lineStartX = targetLocation[0] + targetView.getWidth() + holePadding;
                this.lineEndX = targetLocation[0] + targetView.getWidth() + holePadding + connectedLineLength;
                this.lineStartY = targetLocation[1] + targetView.getHeight() / 2;
                this.lineEndY = targetLocation[1] + targetView.getHeight() / 2;

            } else if (descriptionGravity == Gravity.BOTTOM) {
                this.lineStartX = targetLocation[0] + targetView.getWidth() / 2;
                this.lineEndX = targetLocation[0] + targetView.getWidth() / 2;
                this.lineStartY = targetLocation[1] + targetView.getHeight() + holePadding;
                this.lineEndY = targetLocation[1] + targetView.getHeight() + holePadding + connectedLineLength;

            }
        }

        // The line is drawn only when a description view exists and the visibility is VISIBLE.
        if (descriptionView != null && this.descriptionView != null) {

            if (connectedLineVisibility == VISIBLE)
                canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, linePaint);
        }

    }


    /**
     * 在目标视图上绘制指针图像。
     */
    private void drawPointer() {
        // The resource is decoded on each draw pass into a local bitmap that shadows the overlay
        // field; the canvas still draws into the field's bitmap.
        if (pointerResourceId != 0) {
            // get bitmap
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), pointerResourceId);

            // decodeResource returns null when the resource cannot be decoded, which skips the
            // pointer.
            if (bitmap != null) {
                Rect rect = null;
                int targetViewLeft = targetLocation[0];
                int targetViewTop = targetLocation[1];
                int targetViewRight = targetLocation[0] + targetView.getWidth();
                int targetViewBottom = targetLocation[1] + targetView.getHeight();
                int targetViewCenterX = targetLocation[0] + targetView.getWidth() / 2;
                int targetViewCenterY = targetLocation[1] + targetView.getHeight() / 2;

                // The destination rectangle scales the pointer to fit; with an odd width such as
                // 25 the centered rectangle spans 24 px because each half is rounded down.
                if (pointerGravity == Gravity.CENTER) {
                    int left = targetViewCenterX - bitmap.getWidth() / 2;
                    int top = targetViewCenterY - bitmap.getHeight() / 2;
                    int right = targetViewCenterX + bitmap.getWidth() / 2;
                    int bottom = targetViewCenterY + bitmap.getHeight() / 2;

                    rect = new Rect(left, top, right, bottom);
                    canvas.drawBitmap(bitmap, null, rect, pointerPaint);
                } else if (pointerGravity == Gravity.LEFT) {
                    // LEFT aligns the pointer's left edge with the target's left edge and RIGHT
                    // aligns the right edges; both center it vertically on the target.
                    int left = targetViewLeft;
                    int top = targetViewCenterY - bitmap.getHeight() / 2;
                    int right = left + bitmap.getWidth();
                    int bottom = targetViewCenterY + bitmap.getHeight() / 2;

                    rect = new Rect(left, top, right, bottom);
                    canvas.drawBitmap(bitmap, null, rect, pointerPaint);
                } else if (pointerGravity == Gravity.RIGHT) {
                    int left = targetViewRight - bitmap.getWidth();
                    int top = targetViewCenterY - bitmap.getHeight() / 2;
                    int right = targetViewRight;
                    int bottom = targetViewCenterY + bitmap.getHeight() / 2;

                    rect = new Rect(left, top, right, bottom);
                    canvas.drawBitmap(bitmap, null, rect, pointerPaint);
                }

            }
        }
    }


    /**
     * Used to position the description view and add it to the overlay.
     */
    final void positionDescriptionView() {
        // Relies on lineEndX and lineEndY from the computeConnectedLine call in the same onDraw
        // pass, which runs before the post-draw listener calls this method.
        if (descriptionView != null) {

            // measure view to get size
            descriptionView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // get width and height
            int descriptionViewWidth = descriptionView.getMeasuredWidth();
            int descriptionViewHeight = descriptionView.getMeasuredHeight();

            int left;
            int top;
            // Places the view beyond the line end: LEFT puts its right edge there, TOP its bottom
            // edge, RIGHT its left edge and BOTTOM its top edge, centering it on the other axis.
            if (this.descriptionGravity == Gravity.LEFT) {
                left = lineEndX - descriptionViewWidth;
                top = lineEndY - (descriptionViewHeight / 2);

            } else if (this.descriptionGravity == Gravity.TOP) {
                left = lineEndX - (descriptionViewWidth / 2);
                top = lineEndY - descriptionViewHeight;

            } else if (this.descriptionGravity == Gravity.RIGHT) {
                left = lineEndX;
                top = lineEndY - (descriptionViewHeight / 2);

            } else if (this.descriptionGravity == Gravity.BOTTOM) {
                left = lineEndX - descriptionViewWidth / 2;
                top = lineEndY;

            } else {
                top = 0;
                left = 0;
            }

            // Clamps into the screen: with screen width 1080, view width 400, margin 16, a 1 dp
            // addition of 3 px and left 800, 800+400+32 reaches 1080, so left becomes
            // 1080-400-3-32 = 645.
            Point screenSize = DimenUtils.getScreenSize(getContext());

            int additionMargin = (int) DimenUtils.dpToPx(getContext(), 1.0F);

            if (left + descriptionViewWidth + (descriptionMargin * 2) >= screenSize.x) {
                left = screenSize.x - descriptionViewWidth - additionMargin - (descriptionMargin * 2);
            }

            // Checked after the right-edge clamp, so a view wider than the screen ends up starting
            // at the margin rather than at a negative offset.
            if (left < 0) {
                left = descriptionMargin;
            }


            if (top + descriptionViewHeight + (descriptionMargin * 2) >= screenSize.y) {
                top = screenSize.y - descriptionViewHeight - additionMargin - (descriptionMargin * 2);
            }

            if (top < 0) {
                top = descriptionMargin;
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // A view at least as wide as the screen is forced to the screen width minus both
            // margins.
            if (descriptionViewWidth >= screenSize.x) {
                lp.width = (screenSize.x - (descriptionMargin * 2));
            }

            if (descriptionViewHeight >= screenSize.y) {
                lp.height = (screenSize.y - (descriptionMargin * 2));
            }

            // The position is expressed as left and top margins inside this FrameLayout; once
            // added, the view is a child and the listener will not add it again.
            lp.setMargins(left, top, 0, 0);
            addView(descriptionView, lp);
        }
    }

    /**
     * 检查用户点击视图。
     */
    private boolean isTouchInside(MotionEvent event, View view) {

        // Compares raw screen coordinates with the view's screen position, with bounds inclusive
        // on every edge; a null view never matches.
        if (view != null) {

            int[] l = new int[2];
            view.getLocationOnScreen(l);

            if (event.getRawY() >= l[1] && event.getRawY() <= l[1] + view.getHeight() && event.getRawX() >= l[0]
                    && event.getRawX() <= l[0] + view.getWidth())
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * 简单的测试方法的触摸目标。
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false, leaving the event unconsumed, only for a touch inside the target while
        // target clicks are allowed or inside the description while description clicks are
        // allowed; every other touch is consumed.
        if (!isTouchInside(event, targetView) || !allowClickOnTargetView) {
            if (!isTouchInside(event, descriptionView) || !allowClickOnDescriptionView) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without a target only the dimmed bitmap is shown. Otherwise the screen position is
        // reread and the bitmap refilled on each pass, so the hole follows the target and the
        // previous hole, border and line are erased.
        if (targetView != null) {
            // Getting the screen position of a targetView
            targetView.getLocationOnScreen(targetLocation);

            // Refill so earlier holes, borders and lines do not persist.
            bitmap.eraseColor(overlayBackgroundColor);

            // The hole is cut first so the line and pointer drawn after it are not cleared by it.
            drawHole();
            computeConnectedLine();
            drawPointer();
        }

        // Draws the bitmap
        canvas.drawBitmap(bitmap, 0, 0, null);

        // Runs last so positionDescriptionView sees the line end computed in this pass.
        drawListener.onPostDraw();
    }

}
