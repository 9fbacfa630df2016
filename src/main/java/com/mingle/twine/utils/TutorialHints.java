/*
 * Shows modal tutorial hints that spotlight one target view with a short explanation and an OK
 * button. Each public show method needs an Activity context and follows the same sequence: inflate
 * the shared description layout and set its text; make the OK button fade the overlay out, notify
 * the listener and detach it; configure the hole, description and pointer on a new
 * TutorialOverlay; fade it in from transparent; and add it to the window's decor view. The methods
 * differ only in the text, the hole shape and the spacing and pointer settings. The two private
 * helpers turn a tinted drawable into a bitmap, and the flash-timer hint places that bitmap inline
 * in its text.
 */
package com.mingle.twine.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.DimenUtils;
import com.mingle.global.widgets.CenteredImageSpan;
import com.mingle.global.widgets.spotlight.DismissListener;
import com.mingle.global.widgets.spotlight.OverlayHoleStyle;
import com.mingle.global.widgets.spotlight.TutorialOverlay;

/**
 * Stateless apart from the static flag below. Each call builds a fresh overlay and description
 * view, so two calls in a row stack two overlays on the same decor view.
 */
public class TutorialHints {


    public static boolean enabled = false;

    /**
     * Spotlights targetView with a circular hole, a connecting line and the like-intro text below
     * it. The listener is optional and is called only after the user taps OK and the fade-out
     * finishes.
     */
    public static void showLikeIntro(final Context context, final View targetView, final DismissListener listener) {
        // Any non-Activity context, such as an application context, makes the call return without
        // showing anything or calling the listener.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The decor view is the root of the window's view tree, so the overlay is laid over
            // the entire window, not just the content area.
            final ViewGroup parentView = (ViewGroup) activity.getWindow().getDecorView();

            if (parentView != null) {
                // The overlay is declared final so the click and animation callbacks below can
                // capture it.
                final TutorialOverlay overlay = new TutorialOverlay(context);
                // Inflating with a null parent means the layout_* attributes on the layout's root
                // element are not applied. Its placement is left to the overlay through
                // setDescriptionView.
                View descriptionView = activity.getLayoutInflater().inflate(R.layout.view_introduce_description, null);


                TextView txtDescription = (TextView) descriptionView.findViewById(R.id.tv_introduction);
                LinearLayout btnOK = (LinearLayout) descriptionView.findViewById(R.id.btn_ok);


                // The text is replaced on every call, because the inflated layout is new each
                // time.
                txtDescription.setText(activity.getString(R.string.tw_introduction_like));


                // OK is the only dismissal path wired here. Until it is tapped, the overlay stays
                // attached and the listener is not called.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Fades from the current alpha to 0 over 500 ms. The end action runs only
                        // when the animation completes, so the overlay stays attached while it is
                        // fading.
                        ViewCompat.animate(overlay).alpha(0)
                                .setDuration(500)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The listener is called before removeView, so during
                                        // onDismiss the overlay is still a child of the decor
                                        // view.
                                        if (listener != null) {
                                            listener.onDismiss();
                                        }
                                        // If the overlay has already been detached, removeView
                                        // finds no matching child and does nothing.
                                        parentView.removeView(overlay);
                                    }
                                });
                    }
                });

                // Init Overlay instance
                overlay.setTargetView(targetView);
                overlay.setDescriptionView(descriptionView);
                // The float pixel result is cast to int, which truncates toward zero. For example,
                // a result of 7.5 becomes 7 pixels.
                overlay.setDescriptionMargin((int) DimenUtils.dpToPx(context, 5f));
                overlay.setHoleStyle(OverlayHoleStyle.Circle);
                overlay.setHolePadding((int) DimenUtils.dpToPx(context, 10f));
                overlay.setHoleBorderWidth((int) DimenUtils.dpToPx(context, 2f));
                overlay.setDescriptionGravity(Gravity.BOTTOM);
                overlay.setConnectedLineVisibility(View.VISIBLE);
                overlay.setConnectedLineLength((int) DimenUtils.dpToPx(context, 20f));
                overlay.setIsAllowClickOnTargetView(false);

                // Starting at alpha 0 before addView stops the overlay from being drawn fully
                // opaque for one frame before the fade-in begins.
                overlay.setAlpha(0);

                // The end action pins alpha to exactly 1, so the final state does not depend on
                // where the animation stopped.
                ViewCompat.animate(overlay).alpha(1f)
                        .setDuration(500)
                        .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    overlay.setAlpha(1);
                                }
                            });

                // The overlay is attached last, after it has been fully configured and its fade-in
                // queued, so its first layout and draw already use these settings.
                parentView.addView(overlay);
            }
        }
    }

    /**
     * Same flow and overlay settings as the like intro. Only the description text differs.
     */
    public static void showHiIntro(final Context context, final View targetView, final DismissListener listener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            final ViewGroup parentView = (ViewGroup) activity.getWindow().getDecorView();

            if (parentView != null) {
                final TutorialOverlay overlay = new TutorialOverlay(context);
                View descriptionView = activity.getLayoutInflater().inflate(R.layout.view_introduce_description, null);

                TextView txtDescription = (TextView) descriptionView.findViewById(R.id.tv_introduction);
                LinearLayout btnOK = (LinearLayout) descriptionView.findViewById(R.id.btn_ok);

                createSayHiIcon(context);
                txtDescription.setText(activity.getString(R.string.tw_introduction_hi));


                // Same dismissal sequence as the other hints: a 500 ms fade to 0, then the
                // listener, then detachment from the decor view.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewCompat.animate(overlay).alpha(0)
                                .setDuration(500)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onDismiss();
                                        }
                                        parentView.removeView(overlay);
                                    }
                                });
                    }
                });

                // Init Overlay instance
                overlay.setTargetView(targetView);
                overlay.setDescriptionView(descriptionView);
                overlay.setDescriptionMargin((int) DimenUtils.dpToPx(context, 5f));
                overlay.setHoleStyle(OverlayHoleStyle.Circle);
                overlay.setHolePadding((int) DimenUtils.dpToPx(context, 10f));
                overlay.setHoleBorderWidth((int) DimenUtils.dpToPx(context, 2f));
                overlay.setDescriptionGravity(Gravity.BOTTOM);
                overlay.setConnectedLineVisibility(View.VISIBLE);
                overlay.setConnectedLineLength((int) DimenUtils.dpToPx(context, 20f));
                overlay.setIsAllowClickOnTargetView(false);

                overlay.setAlpha(0);

                // Fade-in mirrors the dismissal: 500 ms from 0 to 1, ending with an explicit alpha
                // of 1.
                ViewCompat.animate(overlay).alpha(1f)
                        .setDuration(500)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                overlay.setAlpha(1);
                            }
                        });

                parentView.addView(overlay);
            }
        }
    }

    /**
     * Same circular spotlight settings as the like and hi intros, with the upload-media-profile
     * text.
     */
    public static void showUploadMediaProfileIntro(final Context context, final View targetView, final DismissListener listener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            final ViewGroup parentView = (ViewGroup) activity.getWindow().getDecorView();

            if (parentView != null) {
                final TutorialOverlay overlay = new TutorialOverlay(context);
                View descriptionView = activity.getLayoutInflater().inflate(R.layout.view_introduce_description, null);


                TextView txtDescription = (TextView) descriptionView.findViewById(R.id.tv_introduction);
                LinearLayout btnOK = (LinearLayout) descriptionView.findViewById(R.id.btn_ok);


                // The string is resolved through the activity, so it follows the activity's
                // current configuration.
                txtDescription.setText(activity.getString(R.string.tw_introduction_upload_media_profile));

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewCompat.animate(overlay).alpha(0)
                                .setDuration(500)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onDismiss();
                                        }
                                        parentView.removeView(overlay);
                                    }
                                });
                    }
                });

                // Init Overlay instance
                overlay.setTargetView(targetView);
                overlay.setDescriptionView(descriptionView);
                overlay.setDescriptionMargin((int) DimenUtils.dpToPx(context, 5f));
                overlay.setHoleStyle(OverlayHoleStyle.Circle);
                overlay.setHolePadding((int) DimenUtils.dpToPx(context, 10f));
                overlay.setHoleBorderWidth((int) DimenUtils.dpToPx(context, 2f));
                overlay.setDescriptionGravity(Gravity.BOTTOM);
                overlay.setConnectedLineVisibility(View.VISIBLE);
                overlay.setConnectedLineLength((int) DimenUtils.dpToPx(context, 20f));
                overlay.setIsAllowClickOnTargetView(false);

                overlay.setAlpha(0);

                ViewCompat.animate(overlay).alpha(1f)
                        .setDuration(500)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                overlay.setAlpha(1);
                            }
                        });

                parentView.addView(overlay);
            }
        }
    }

    /**
     * Rasterizes the say-hi mipmap, tinted with the primary color, into a new ARGB_8888 bitmap at
     * the drawable's intrinsic size.
     */
    @SuppressWarnings("deprecation")
    private static Bitmap createSayHiIcon(Context context) {

        // Loads the say-hi image from the mipmap resources.
        Drawable sayHiDrawable = ContextCompat.getDrawable(context, R.mipmap.tw_say_hi_selected);
        // DrawableCompat.wrap returns a drawable that supports the compat tint calls on older
        // platform versions, so the tint below must be applied to the returned object, not the
        // original.
        sayHiDrawable = DrawableCompat.wrap(sayHiDrawable);
        // SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint, giving a
        // single-color silhouette.
        DrawableCompat.setTintMode(sayHiDrawable, PorterDuff.Mode.SRC_IN);
        DrawableCompat.setTint(sayHiDrawable, ContextCompat.getColor(context, R.color.tw_primaryColor));

        // getIntrinsicWidth returns -1 for drawables with no natural size, and Bitmap.createBitmap
        // rejects widths or heights of zero or less. Clamping to 1 turns -1 into a 1 by 1 bitmap
        // instead of an exception.
        int w = sayHiDrawable.getIntrinsicWidth();
        w = w > 0 ? w : 1;
        int h = sayHiDrawable.getIntrinsicHeight();
        h = h > 0 ? h : 1;
        // ARGB_8888 keeps an alpha channel, so pixels outside the tinted shape stay transparent.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The bounds cover the whole bitmap. For example, a 48 by 48 drawable fills pixels 0 to 47
        // in both directions.
        sayHiDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        sayHiDrawable.draw(canvas);
        return bmp;
    }

    /**
     * Highlights the target with a rectangular hole and the block/delete text, with a swipe-right
     * pointer centered on the target. Hole padding, border width and line visibility are not set
     * here, so the overlay keeps its own values for them.
     */
    public static void showBlockDeleteIntro(final Context context, final View targetView, final DismissListener listener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            final ViewGroup parentView = (ViewGroup) activity.getWindow().getDecorView();

            if (parentView != null) {
                final TutorialOverlay overlay = new TutorialOverlay(context);
                View descriptionView = activity.getLayoutInflater().inflate(R.layout.view_introduce_description, null);


                TextView txtDescription = (TextView) descriptionView.findViewById(R.id.tv_introduction);
                LinearLayout btnOK = (LinearLayout) descriptionView.findViewById(R.id.btn_ok);


                txtDescription.setText(activity.getString(R.string.tw_introduction_block_delete));

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewCompat.animate(overlay).alpha(0)
                                .setDuration(500)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onDismiss();
                                        }
                                        parentView.removeView(overlay);
                                    }
                                });
                    }
                });

                // Init Overlay instance
                overlay.setTargetView(targetView);
                overlay.setDescriptionView(descriptionView);
                overlay.setDescriptionMargin((int) DimenUtils.dpToPx(context, 5f));
                // Rectangle is used here instead of Circle, which suits a wide target such as a
                // list row.
                overlay.setHoleStyle(OverlayHoleStyle.Rectangle);
                overlay.setDescriptionGravity(Gravity.BOTTOM);
                // The connecting line is 40 dp, longer than the 20 dp of the circular hints,
                // leaving room between the target and the text below.
                overlay.setConnectedLineLength((int) DimenUtils.dpToPx(context, 40f));
                overlay.setPointerResourceId(R.drawable.tw_icon_swipe_right);
                overlay.setPointerGravity(Gravity.CENTER);
                overlay.setIsAllowClickOnTargetView(false);

                overlay.setAlpha(0);

                ViewCompat.animate(overlay).alpha(1f)
                        .setDuration(500)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                overlay.setAlpha(1);
                            }
                        });

                parentView.addView(overlay);
            }
        }
    }

    /**
     * Like the block/delete hint, but the text goes above the target, the line is 30 dp and the
     * pointer is the swipe-left icon.
     */
    public static void showFlashChatModeIntro(final Context context, final View targetView, final DismissListener listener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            final ViewGroup parentView = (ViewGroup) activity.getWindow().getDecorView();

            if (parentView != null) {
                final TutorialOverlay overlay = new TutorialOverlay(context);
                View descriptionView = activity.getLayoutInflater().inflate(R.layout.view_introduce_description, null);


                TextView txtDescription = (TextView) descriptionView.findViewById(R.id.tv_introduction);
                LinearLayout btnOK = (LinearLayout) descriptionView.findViewById(R.id.btn_ok);


                txtDescription.setText(activity.getString(R.string.tw_introduction_flash_chat_mode));

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewCompat.animate(overlay).alpha(0)
                                .setDuration(500)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onDismiss();
                                        }
                                        parentView.removeView(overlay);
                                    }
                                });
                    }
                });

                // Init Overlay instance
                overlay.setTargetView(targetView);
                overlay.setDescriptionView(descriptionView);
                overlay.setDescriptionMargin((int) DimenUtils.dpToPx(context, 5f));
                overlay.setHoleStyle(OverlayHoleStyle.Rectangle);
                // TOP places the description above the target, which suits targets near the bottom
                // of the screen.
                overlay.setDescriptionGravity(Gravity.TOP);
                overlay.setConnectedLineLength((int) DimenUtils.dpToPx(context, 30f));
                // The pointer drawable is centered on the target through CENTER gravity.
                overlay.setPointerResourceId(R.drawable.tw_icon_swipe_left);
                overlay.setPointerGravity(Gravity.CENTER);
                overlay.setIsAllowClickOnTargetView(false);

                overlay.setAlpha(0);

                ViewCompat.animate(overlay).alpha(1f)
                        .setDuration(500)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                overlay.setAlpha(1);
                            }
                        });

                parentView.addView(overlay);
            }
        }
    }

    /**
     * Same layout as the flash chat mode hint (rectangle, text above, 30 dp line) but with the
     * swipe-right pointer and the normal chat mode text.
     */
    public static void showNormalChatModeIntro(final Context context, final View targetView, final DismissListener listener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            final ViewGroup parentView = (ViewGroup) activity.getWindow().getDecorView();

            if (parentView != null) {
                final TutorialOverlay overlay = new TutorialOverlay(context);
                View descriptionView = activity.getLayoutInflater().inflate(R.layout.view_introduce_description, null);


                TextView txtDescription = (TextView) descriptionView.findViewById(R.id.tv_introduction);
                LinearLayout btnOK = (LinearLayout) descriptionView.findViewById(R.id.btn_ok);


                txtDescription.setText(activity.getString(R.string.tw_introduction_normal_chat_mode));


                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewCompat.animate(overlay).alpha(0)
                                .setDuration(500)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onDismiss();
                                        }
                                        parentView.removeView(overlay);
                                    }
                                });
                    }
                });

                // Init Overlay instance
                overlay.setTargetView(targetView);
                overlay.setDescriptionView(descriptionView);
                overlay.setDescriptionMargin((int) DimenUtils.dpToPx(context, 5f));
                overlay.setHoleStyle(OverlayHoleStyle.Rectangle);
                overlay.setDescriptionGravity(Gravity.TOP);
                overlay.setConnectedLineLength((int) DimenUtils.dpToPx(context, 30f));
                // Swipe right here, against swipe left in the flash chat mode hint. The two hints
                // show the gestures in opposite directions.
                overlay.setPointerResourceId(R.drawable.tw_icon_swipe_right);
                overlay.setPointerGravity(Gravity.CENTER);
                overlay.setIsAllowClickOnTargetView(false);

                overlay.setAlpha(0);

                ViewCompat.animate(overlay).alpha(1f)
                        .setDuration(500)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                overlay.setAlpha(1);
                            }
                        });

                parentView.addView(overlay);
            }
        }
    }

    /**
     * Circular spotlight with the text above the target, where the text mixes two strings with the
     * tinted flash timer icon drawn inline between them.
     */
    public static void showFlashTimerIntro(final Context context, final View targetView, final DismissListener listener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            final ViewGroup parentView = (ViewGroup) activity.getWindow().getDecorView();

            if (parentView != null) {
                final TutorialOverlay overlay = new TutorialOverlay(context);
                View descriptionView = activity.getLayoutInflater().inflate(R.layout.view_introduce_description, null);


                TextView txtDescription = (TextView) descriptionView.findViewById(R.id.tv_introduction);
                LinearLayout btnOK = (LinearLayout) descriptionView.findViewById(R.id.btn_ok);


                // The icon bitmap is built once and shared by the image span, whichever branch
                // below is taken.
                Bitmap flashTimerIcon = createFlashTimerIcon(context);

                SpannableStringBuilder description = new SpannableStringBuilder();

                // The three-argument SpannableStringBuilder.append(text, span, flags) exists only
                // from Lollipop, so older versions attach the span with setSpan instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    description.append(activity.getString(R.string.tw_introduction_flash_chat_timer_1));
                    // Appends one space carrying the image span. The icon is drawn in place of
                    // that space, between the two strings.
                    description.append(" ", new CenteredImageSpan(activity, flashTimerIcon), 0);
                    description.append(activity.getString(R.string.tw_introduction_flash_chat_timer_2));
                } else {
                    description.append(activity.getString(R.string.tw_introduction_flash_chat_timer_1));
                    // Spans the last character of the first string, so that character is drawn as
                    // the icon. If that string were empty, the start index would be -1 and setSpan
                    // would throw.
                    description.setSpan(new CenteredImageSpan(activity, flashTimerIcon),
                            description.length() - 1,
                            description.length(),
                            0);
                    description.append(activity.getString(R.string.tw_introduction_flash_chat_timer_2));
                }

                // A SpannableStringBuilder is passed as a CharSequence, so the TextView keeps the
                // image span instead of just the plain text.
                txtDescription.setText(description);


                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewCompat.animate(overlay).alpha(0)
                                .setDuration(500)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onDismiss();
                                        }
                                        parentView.removeView(overlay);
                                    }
                                });
                    }
                });

                // Init Overlay instance
                overlay.setTargetView(targetView);
                overlay.setDescriptionView(descriptionView);
                overlay.setDescriptionMargin((int) DimenUtils.dpToPx(context, 5f));
                overlay.setHoleStyle(OverlayHoleStyle.Circle);
                // Hole padding is 2 dp, against 10 dp in the other circular hints, so the circle
                // fits closely around the small timer target.
                overlay.setHolePadding((int) DimenUtils.dpToPx(context, 2f));
                overlay.setHoleBorderWidth((int) DimenUtils.dpToPx(context, 2f));
                overlay.setDescriptionGravity(Gravity.TOP);
                overlay.setConnectedLineVisibility(View.VISIBLE);
                overlay.setConnectedLineLength((int) DimenUtils.dpToPx(context, 30f));
                overlay.setIsAllowClickOnTargetView(false);

                overlay.setAlpha(0);

                ViewCompat.animate(overlay).alpha(1f)
                        .setDuration(500)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                overlay.setAlpha(1);
                            }
                        });

                parentView.addView(overlay);
            }
        }
    }

    /**
     * Same rasterizing steps as createSayHiIcon, applied to the inbox flash timer drawable and
     * tinted light gray.
     */
    @SuppressWarnings("deprecation")
    private static Bitmap createFlashTimerIcon(Context context) {

        // The local variable keeps the sayHi name but holds the flash timer drawable.
        Drawable sayHiDrawable = ContextCompat.getDrawable(context, R.drawable.inbox_flash_timer);
        sayHiDrawable = DrawableCompat.wrap(sayHiDrawable);
        DrawableCompat.setTintMode(sayHiDrawable, PorterDuff.Mode.SRC_IN);
        // The light-gray tint is applied with SRC_IN, so the icon becomes a gray silhouette within
        // the description text.
        DrawableCompat.setTint(sayHiDrawable, ContextCompat.getColor(context, R.color.tw_l_gray_color));

        // The same clamping as in the say-hi helper: a -1 or 0 intrinsic size becomes 1 pixel, so
        // createBitmap always gets positive dimensions.
        int w = sayHiDrawable.getIntrinsicWidth();
        w = w > 0 ? w : 1;
        int h = sayHiDrawable.getIntrinsicHeight();
        h = h > 0 ? h : 1;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        sayHiDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        sayHiDrawable.draw(canvas);
        // The bitmap is handed to CenteredImageSpan by the caller.
        return bmp;
    }

}
