/*
 * Builds the chat input bar from its layout and wires every button, the text field and the mode
 * handle to itself. Taps, swipes, camera results and recording results all become calls on one
 * InboxViewCallback. Pending attachments (photo lists, video path and name, audio path and
 * duration) stay in fields until the caller reads them and calls the matching end* method.
 * colorMode is the shared switch between the normal and flash looks: setFlashMode changes it, and
 * the static helper classes read it later from posted runnables and animation callbacks. The
 * constructor must finish first, because it records the normal-mode icons and text colors that
 * leaving flash mode restores.
 */
package com.mingle.inbox.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneria.EmojiEditText;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.DimenUtils;
import com.mingle.global.util.KeyboardUtils;
import com.mingle.global.widgets.viewpagerindicator.IconPageIndicator;
import com.mingle.inbox.DrawableIds;
import com.mingle.inbox.InboxColorResources;
import com.mingle.inbox.InboxViewIds;
import com.mingle.inbox.dialog.AudioRecordDialog;
import com.mingle.inbox.dialog.AudioRecordListener;
import com.mingle.inbox.dialog.FlashDurationDialog;
import com.mingle.inbox.dialog.FlashDurationListener;
import com.mingle.inbox.emoji.EmojiPagerAdapter;
import com.mingle.inbox.listener.InboxViewCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * The conversation input bar: text with an emoji pager, send, camera, audio recording and, in flash
 * mode (tap or swipe left on the switch handle; swipe right leaves it), the flash duration button.
 * Actions go to the InboxViewCallback: onShow = send text, onHide = photo taken, onRetry = video
 * taken, onRefresh = audio recorded, onViewAttached = camera, onViewDetached = record audio,
 * onLoadMore = flash mode shown, onClear = normal mode shown. "Expanded" means the emoji panel is open.
 */
public class InboxInputBar extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    View slidingView;
    View emojiPanel;
    ImageView emojiButton;
    ImageView sendButton;
    ImageView cameraButton;
    ImageView audioRecordButton;
    EmojiEditText inputText;
    View backgroundView;
    View inputContainer;
    /**
     * Set by AudioRecordedListener when a recording finishes; endAudioSend sets it back to null.
     */
    String audioPath;
    /**
     * Returned by getAudioFileLengthInMillisecond as the recording dialog passed it; endAudioSend
     * resets it to 0.
     */
    int audioDuration;
    /**
     * May be null; every callback site checks it, so any action taken before
     * setInboxInputBarActionHandler is silently dropped.
     */
    InboxViewCallback listener;
    /**
     * Read by EnterKeyListener; it is false by default, so the keyboard action never sends until
     * setEnterKeyToSend(true) is called.
     */
    boolean sendOnEnter;
    // 0: normal chat (blue icons), 1: flash chat (white icons)
    int colorMode;

    /**
     * Visible only in flash mode; a tap opens FlashDurationDialog, but only when a fragment
     * manager is set.
     */
    private View flashDurationButton;
    private TextView flashDurationText;
    /**
     * Needed to show the recording and flash-duration dialogs; while it is null, both silently do
     * nothing.
     */
    private FragmentManager fragmentManager;
    /**
     * Parallel to photoNames: each camera photo adds one entry to both lists, so index i in one
     * matches index i in the other.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private ArrayList<String> photoNames = new ArrayList<>();
    private String videoPath;
    private String videoName;
    /**
     * Seconds shown in flashDurationText; it starts at 5 and changes only through the
     * flash-duration dialog.
     */
    private int flashDuration = 5;
    /**
     * Raw screen x of the last ACTION_DOWN on the handle; ACTION_UP compares against it to tell a
     * tap from a swipe.
     */
    private float touchDownX;
    // the normal-mode look as the layout gives it
    private Drawable sendIcon;
    private Drawable cameraIcon;
    private Drawable audioIcon;
    /**
     * Kept as a ColorStateList so that leaving flash mode restores the color for every state, not
     * just one.
     */
    private ColorStateList textColors;

    public InboxInputBar(Context context) {
        this(context, null);
    }

    public InboxInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout is added as children of this bar, so the findViewById calls below search the
        // inflated views.
        inflate(context, R.layout.inbox_input_bar, this);

        inputContainer = findViewById(InboxViewIds.rl_input_bar);
        backgroundView = findViewById(R.id.view_flash_background);
        slidingView = findViewById(InboxViewIds.tv_switch_mode);
        inputText = (EmojiEditText) findViewById(InboxViewIds.et_message);
        cameraButton = (ImageView) findViewById(InboxViewIds.iv_camera);
        emojiButton = (ImageView) findViewById(InboxViewIds.iv_emoji_toggle);
        sendButton = (ImageView) findViewById(InboxViewIds.iv_send_message);
        audioRecordButton = (ImageView) findViewById(InboxViewIds.iv_record_audio);
        flashDurationButton = findViewById(InboxViewIds.btn_configure_flash_duration);
        flashDurationText = (TextView) findViewById(InboxViewIds.tv_flash_duration);
        emojiPanel = findViewById(InboxViewIds.layout_emoji);

        ViewPager emojiPager = (ViewPager) findViewById(InboxViewIds.emoji_view_pager);
        emojiPager.setAdapter(new EmojiPagerAdapter(context, inputText));
        ((IconPageIndicator) findViewById(InboxViewIds.emoji_icon_indicator)).setViewPager(emojiPager);

        // Must run before setFlashMode below, which is the first call that swaps these drawables
        // out.
        sendIcon = sendButton.getDrawable();
        cameraIcon = cameraButton.getDrawable();
        audioIcon = audioRecordButton.getDrawable();
        textColors = inputText.getTextColors();

        cameraButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        audioRecordButton.setOnClickListener(this);
        flashDurationButton.setOnClickListener(this);
        slidingView.setOnTouchListener(this);
        // Enter and focus handling live in static helper classes that reach back into this bar's
        // package-private fields.
        inputText.setOnEditorActionListener(new EnterKeyListener(this));
        inputText.setOnFocusChangeListener(new InputFocusListener(this));
        // The label shows the default of 5 until the dialog picks another value.
        flashDurationText.setText(String.valueOf(flashDuration));
        // Lays out normal mode. colorMode is already 0 here, so changed is false and no onClear is
        // fired during construction.
        setFlashMode(false);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setInboxInputBarActionHandler(InboxViewCallback handler) {
        this.listener = handler;
    }

    /** With true the keyboard's action key sends (single line); otherwise Enter adds a new line. */
    public void setEnterKeyToSend(boolean enterKeyToSend) {
        sendOnEnter = enterKeyToSend;
        // The send variant drops the multi-line flag so the keyboard shows an action key;
        // IME_ACTION_NONE with the multi-line flag makes Enter insert a newline instead.
        inputText.setImeOptions(enterKeyToSend ? EditorInfo.IME_ACTION_SEND : EditorInfo.IME_ACTION_NONE);
        inputText.setRawInputType(enterKeyToSend ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public String getTextMessage() {
        // Returns the raw text including surrounding spaces, and an empty string when nothing is
        // typed.
        return inputText.getText().toString();
    }

    public void clearTextInput() {
        inputText.setText("");
    }

    public ArrayList<String> getPhotoPaths() {
        // Returns the live list, not a copy; it grows with each photo until endPhotoSend swaps in
        // a new one.
        return photoPaths;
    }

    public ArrayList<String> getPhotoNames() {
        return photoNames;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getAudioPath() {
        return audioPath;
    }

    /** The recorded file's name without ".m4a"; the upload adds it back. */
    public String getAudioName() {
        // baseName example: /sdcard/rec_1.m4a gives the file name rec_1.m4a; its last dot is at
        // index 5, so the result is rec_1.
        return audioPath == null ? null : baseName(audioPath);
    }

    public int getAudioFileLengthInMillisecond() {
        return audioDuration;
    }

    /** Seconds a flash message stays visible; 0 in normal chat mode. */
    public int getFlashDuration() {
        // colorMode alone decides: with flashDuration 10 in normal mode this returns 0, and after
        // switching back to flash it returns 10 again.
        return colorMode == 0 ? 0 : flashDuration;
    }

    public View getButtonConfigureFlashDuration() {
        return flashDurationButton;
    }

    // While a pending attachment is taken over by the caller the send button is disabled; end*
    // clears the attachment.
    public void beginPhotoSend() {
        sendButton.setEnabled(false);
    }

    public void endPhotoSend() {
        // New lists are assigned rather than cleared, so a list already handed out by
        // getPhotoPaths is not emptied under its holder.
        photoPaths = new ArrayList<>();
        photoNames = new ArrayList<>();
        sendButton.setEnabled(true);
    }

    public void beginVideoSend() {
        sendButton.setEnabled(false);
    }

    public void endVideoSend() {
        videoPath = null;
        videoName = null;
        sendButton.setEnabled(true);
    }

    public void beginAudioSend() {
        sendButton.setEnabled(false);
    }

    public void endAudioSend() {
        audioPath = null;
        audioDuration = 0;
        sendButton.setEnabled(true);
    }

    /** Opens the recording dialog; its result comes back through onRefresh. */
    public void startRecording() {
        // Without a fragment manager the dialog cannot be shown, so the call returns and nothing
        // is recorded.
        if (fragmentManager == null) {
            return;
        }
        AudioRecordDialog dialog = new AudioRecordDialog();
        // The listener stores the path and duration on this bar before it calls onRefresh.
        dialog.setListener(new AudioRecordedListener(this));
        dialog.show(fragmentManager, AudioRecordDialog.class.getSimpleName());
    }

    /** Reads the camera result (photo_path or video_path, file_name) and reports it. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data is read; the request code plays no part.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String fileName = data.getStringExtra("file_name");
        String video = data.getStringExtra("video_path");
        String photo = data.getStringExtra("photo_path");
        // A video wins when both extras are set; the photo branch runs only when video_path is
        // empty.
        if (!TextUtils.isEmpty(video)) {
            // There is a single video slot, so a new video replaces any earlier pending one. With
            // file_name vid_7.mp4 the stored name is vid_7; without file_name, the video path's
            // own file name is stripped the same way.
            videoPath = video;
            // the thumbnail (.jpg) and the video (.mp4) are stored under the bare name
            videoName = baseName(TextUtils.isEmpty(fileName) ? video : fileName);
            if (listener != null) {
                listener.onRetry();
            }
        } else if (!TextUtils.isEmpty(photo)) {
            photoPaths.add(photo);
            // Unlike the video name, a photo name keeps its extension: /dcim/p1.jpg gives p1.jpg
            // when file_name is empty.
            photoNames.add(TextUtils.isEmpty(fileName) ? new File(photo).getName() : fileName);
            if (listener != null) {
                listener.onHide();
            }
        }
    }

    /** Opens (true) or closes (false) the emoji panel. */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            // In flash mode the open panel shows the selected white icon; in normal mode the icon
            // stays blue whether the panel is open or closed.
            emojiButton.setImageResource(colorMode == 0 ? DrawableIds.inbox_emoji_icon_blue_normal : DrawableIds.inbox_emoji_icon_white_selected);
            // The keyboard is hidden and focus dropped; a later focus gain on the field closes the
            // panel again through InputFocusListener.
            KeyboardUtils.hideKeyboard(getContext(), inputText.getWindowToken());
            inputText.clearFocus();
            // the panel opens once the keyboard is gone
            postDelayed(new ShowEmojiPanelRunnable(this), 100);
        } else {
            emojiButton.setImageResource(colorMode == 0 ? DrawableIds.inbox_emoji_icon_blue_normal : DrawableIds.inbox_emoji_icon_white_normal);
            emojiPanel.setVisibility(GONE);
        }
    }

    public boolean isExpanded() {
        // Visibility is the only record of the expanded state, so during the 100 ms delay after
        // setExpanded(true) this still returns false.
        return emojiPanel.getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            if (listener != null) {
                listener.onShow();
            }
        } else if (view == cameraButton) {
            if (listener != null) {
                listener.onViewAttached(view);
            }
        } else if (view == audioRecordButton) {
            if (listener != null) {
                listener.onViewDetached(view);
            }
        } else if (view == emojiButton) {
            // The state is read before toggling. If the panel was open, it closes and the keyboard
            // comes back; if it was closed, setExpanded hides the keyboard itself.
            boolean open = isExpanded();
            setExpanded(!open);
            if (open) {
                KeyboardUtils.showKeyboard(getContext(), inputText);
            }
        } else if (view == flashDurationButton && fragmentManager != null) {
            FlashDurationDialog dialog = FlashDurationDialog.newInstance();
            dialog.setListener(new FlashDurationListener() {
                @Override
                public void onDurationSelected(int duration) {
                    // The chosen value is kept if the bar later leaves flash mode, and it
                    // reappears when flash mode returns.
                    flashDuration = duration;
                    flashDurationText.setText(String.valueOf(duration));
                }
            });
            dialog.show(fragmentManager, FlashDurationDialog.class.getSimpleName());
        }
    }

    /** The switch handle: a tap toggles flash mode, a swipe left turns it on, a swipe right off. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only DOWN and UP matter; MOVE is ignored, so the handle does not follow the finger.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getRawX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getRawX() - touchDownX;
            // A move shorter than the platform touch slop counts as a tap and flips the mode. With
            // a 24 px slop, a 10 px move toggles, dx = -80 turns flash on and dx = +80 turns it
            // off.
            if (Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                setFlashMode(colorMode == 0);
            } else {
                setFlashMode(dx < 0);
            }
        }
        // Consuming every event keeps the handle receiving the UP that follows its DOWN.
        return true;
    }

    private void setFlashMode(boolean on) {
        // The same 15 dp inset is computed in SlideEndListener and FlashStyleRunnable, so the
        // handle rests at the same spot in either mode.
        int inset = (int) DimenUtils.dpToPx(getContext(), 15.0F);
        if (on) {
            // Already in flash mode: returning early stops a swipe left from replaying the
            // animation or firing onLoadMore again.
            if (colorMode == 1) {
                return;
            }
            // colorMode is set at once, before the posted styling runs, so getFlashDuration and
            // the helper listeners already see flash mode.
            colorMode = 1;
            flashDurationButton.setVisibility(VISIBLE);
            // the handle covers the bar, then jumps back to its edge over the flash background
            AnimatorSet slideIn = new AnimatorSet();
            // ofFloat with a single value animates from the current translation (screen width
            // minus 15 dp in normal mode) down to 0, over 300 ms.
            slideIn.play(ObjectAnimator.ofFloat(slidingView, "translationX", 0f));
            slideIn.setDuration(300);
            slideIn.addListener(new SlideEndListener(this));
            // Styling and the animation start are posted to the view's message queue, so they run
            // after this call returns.
            post(new FlashStyleRunnable(this, slideIn));
        } else {
            // changed records whether flash mode was really left, so onClear fires only on an
            // actual switch.
            boolean changed = colorMode == 1;
            colorMode = 0;
            flashDurationButton.setVisibility(GONE);
            emojiButton.setImageResource(DrawableIds.inbox_emoji_icon_blue_normal);
            sendButton.setImageDrawable(sendIcon);
            cameraButton.setImageDrawable(cameraIcon);
            audioRecordButton.setImageDrawable(audioIcon);
            inputText.setTextColor(textColors);
            backgroundView.setVisibility(INVISIBLE);
            inputContainer.setPadding(0, 0, inset, 0);
            // The handle rests to the right with its left edge 15 dp from the screen's right edge;
            // on a 1080 px screen where 15 dp is 45 px, it sits at 1035.
            slidingView.setTranslationX(getResources().getDisplayMetrics().widthPixels - inset);
            if (changed && listener != null) {
                listener.onClear();
            }
        }
    }

    /**
     * dot > 0 keeps names that start with a dot whole: .hidden stays .hidden, clip.mp4 becomes
     * clip, and a.tar.gz becomes a.tar.
     */
    private static String baseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Runs when the slide to the left edge ends. It snaps the handle back with a zero-length
     * ViewCompat animation, and that animation's end callback then notifies the host.
     */
    static class SlideEndListener implements Animator.AnimatorListener {

       final InboxInputBar inputBar;

       SlideEndListener(InboxInputBar bar) {
          this.inputBar = bar;
       }

       @Override
       public void onAnimationStart(Animator animator) {
       }

       @Override
       public void onAnimationEnd(Animator animator) {
          // Moves the view to 15dp short of the right screen edge
          ViewCompat.animate(this.inputBar.slidingView).setDuration(0L).translationX(this.inputBar.getResources().getDisplayMetrics().widthPixels - DimenUtils.dpToPx(this.inputBar.getContext(), 15.0F)).setListener(new SlideResetListener(this.inputBar));
       }

       @Override
       public void onAnimationCancel(Animator animator) {
       }

       @Override
       public void onAnimationRepeat(Animator animator) {
       }
    }

    /** Once the handle is back at its edge, flash mode is shown: the host may explain the timer. */
    static class SlideResetListener implements ViewPropertyAnimatorListener {
        final InboxInputBar inputBar;

        SlideResetListener(InboxInputBar bar) {
            this.inputBar = bar;
        }

        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            // The mode check drops the notice if flash mode was turned off while the slide was
            // running.
            if (this.inputBar.listener != null && this.inputBar.colorMode == 1) {
                this.inputBar.listener.onLoadMore();
            }
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    /**
     * Applies the flash look when the posted run happens: white icons and text, the visible flash
     * background and 15 dp right padding, then it starts the slide.
     */
    static class FlashStyleRunnable implements Runnable {

       final AnimatorSet animatorSet;
       final InboxInputBar inputBar;

       FlashStyleRunnable(InboxInputBar bar, AnimatorSet set) {
          this.inputBar = bar;
          this.animatorSet = set;
       }

       @Override
       public void run() {
          // 0 is View.VISIBLE, so an open emoji panel keeps the selected white icon and a closed
          // one gets the normal white icon.
          if(this.inputBar.emojiPanel.getVisibility() == 0) {
             this.inputBar.emojiButton.setImageResource(DrawableIds.inbox_emoji_icon_white_selected);
          } else {
             this.inputBar.emojiButton.setImageResource(DrawableIds.inbox_emoji_icon_white_normal);
          }

          this.inputBar.sendButton.setImageResource(DrawableIds.inbox_send_message_white_icon);
          this.inputBar.cameraButton.setImageResource(DrawableIds.inbox_camera_white_icon);
          this.inputBar.audioRecordButton.setImageResource(DrawableIds.inbox_audio_record_white_icon);
          this.inputBar.inputText.setTextColor(ContextCompat.getColor(this.inputBar.getContext(), InboxColorResources.inbox_white_color));
          this.inputBar.backgroundView.setVisibility(View.VISIBLE);
          this.inputBar.inputContainer.setPadding(0, 0, (int)DimenUtils.dpToPx(this.inputBar.getContext(), 15.0F), 0);
          // A null set applies the flash style without any animation.
          if(this.animatorSet != null) {
             this.animatorSet.start();
          }

       }
    }

    /**
     * Runs once the 100 ms delay posted by setExpanded(true) has passed.
     */
    static class ShowEmojiPanelRunnable implements Runnable {

       final InboxInputBar inputBar;

       ShowEmojiPanelRunnable(InboxInputBar bar) {
          this.inputBar = bar;
       }

       @Override
       public void run() {
          // This only shows the panel and leaves icon state to other code.
          this.inputBar.emojiPanel.setVisibility(View.VISIBLE);
       }
    }

    /**
     * Carries the recording dialog's result back to the bar; the view argument is not used.
     */
    static class AudioRecordedListener implements AudioRecordListener {

       final InboxInputBar inputBar;

       AudioRecordedListener(InboxInputBar bar) {
          this.inputBar = bar;
       }

       @Override
       public void onAudioRecorded(View view, String path, int duration) {
          // Path and duration are stored before notifying, so the handler can read them from the bar.
          // They are kept even when no listener is set.
          this.inputBar.audioPath = path;
          this.inputBar.audioDuration = duration;
          if(this.inputBar.listener != null) {
             this.inputBar.listener.onRefresh();
          }

       }
    }

    static class EnterKeyListener implements TextView.OnEditorActionListener {

       final InboxInputBar inputBar;

       EnterKeyListener(InboxInputBar bar) {
          this.inputBar = bar;
       }

       @Override
       public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
          boolean handled = false;
          // 6 = IME_ACTION_DONE, 4 = IME_ACTION_SEND
          if(this.inputBar.sendOnEnter && (actionId == 6 || actionId == 4)) {
             if(this.inputBar.listener != null) {
                this.inputBar.listener.onShow();
             }

             handled = true;
          }

          // Returning false for any other action, or when sendOnEnter is off, lets the text field
          // apply its default handling, such as inserting a newline.
          return handled;
       }
    }

    /**
     * Losing focus changes nothing; only gaining focus resets the emoji icon to its closed variant
     * for the current mode.
     */
    static class InputFocusListener implements View.OnFocusChangeListener {

       final InboxInputBar inputBar;

       InputFocusListener(InboxInputBar bar) {
          this.inputBar = bar;
       }

       @Override
       public void onFocusChange(View view, boolean hasFocus) {
          if(hasFocus) {
             if(this.inputBar.colorMode == 0) {
                this.inputBar.emojiButton.setImageResource(DrawableIds.inbox_emoji_icon_blue_normal);
             } else {
                this.inputBar.emojiButton.setImageResource(DrawableIds.inbox_emoji_icon_white_normal);
             }

             // The emoji panel always closes when the text field gains focus.
             this.inputBar.emojiPanel.setVisibility(View.GONE);
          }

       }
    }
}
