/*
 * Shows one piece of chat content (trimmed text, a photo, or a video with a thumbnail) in a
 * full-screen dialog with no title. Each static factory packs a content type and that type's
 * strings into the arguments bundle. onCreateView binds the views, hides them all, then calls the
 * one show method that matches the stored type. Photos and video thumbnails come through the
 * shared ImageLoader. Video plays in a VideoPlayerView that is built in code and started from its
 * prepared callback. The loading bar is shared by the photo listener and that callback, and
 * onPause pauses any video.
 */
package com.mingle.twine.fragments.dialogs;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalneria.EmojiTextView;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.BitmapUtils;
import com.mingle.inbox.widgets.InboxStreamingMediaAllowOnePlayer;
import com.mingle.twine.views.customviews.VideoPlayerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class FlashChatPreviewFragment extends AppCompatDialogFragment {

    private FlashChatMessageType messageType;
    private EmojiTextView textView;
    private ImageView photoView;
    private InboxStreamingMediaAllowOnePlayer audioPlayer;
    private RelativeLayout videoLayout;
    private FrameLayout videoContainer;
    private ImageView thumbnailView;
    private VideoPlayerView videoPlayer;
    /**
     * Shared between the show methods, which make it visible, and the asynchronous callbacks,
     * which hide it again.
     */
    ProgressBar loadingBar;

    /**
     * The keys written here are the same strings onCreateView reads back, so renaming a key means
     * changing it on both sides.
     */
    public static FlashChatPreviewFragment newTextInstance(String text) {
        FlashChatPreviewFragment newFragment = new FlashChatPreviewFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("message_type", FlashChatMessageType.TEXT);
        bundle.putString("text_message", text);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    public static FlashChatPreviewFragment newPhotoInstance(String uri) {
        FlashChatPreviewFragment newFragment = new FlashChatPreviewFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("message_type", FlashChatMessageType.PHOTO);
        bundle.putString("photo_uri", uri);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    public static FlashChatPreviewFragment newVideoInstance(String thumbnailUri, String videoUri) {
        FlashChatPreviewFragment newFragment = new FlashChatPreviewFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("message_type", FlashChatMessageType.VIDEO);
        bundle.putString("video_thumbnail_uri", thumbnailUri);
        bundle.putString("video_uri", videoUri);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the dialog is created
        // full-screen with no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_flash_chat_message_preview, container);
        bindViews(root);

        if (getArguments() != null) {
            // A missing or null type matches no branch below, so every content view stays hidden.
            messageType = (FlashChatMessageType) getArguments().get("message_type");

            // Every view starts hidden so that only the chosen show method reveals its own view.
            // If that method rejects its input, no content is shown.
            hideAllViews();

            if (messageType == FlashChatMessageType.TEXT) {
                showText(getArguments().getString("text_message"));
            } else if (messageType == FlashChatMessageType.PHOTO) {
                showPhoto(getArguments().getString("photo_uri"));
            } else if (messageType == FlashChatMessageType.AUDIO) {
                // When the audio keys are absent, getLong and getInt return 0. The duration check
                // in showAudio then fails and the player stays hidden.
                showAudio(getArguments().getString("audio_uri"), getArguments().getLong("audio_duration"), getArguments().getInt("audio_position"));
            } else if (messageType == FlashChatMessageType.VIDEO) {
                showVideo(getArguments().getString("video_thumbnail_uri"), getArguments().getString("video_uri"));
            }
        }

        return root;
    }

    /**
     * videoPlayer is not looked up here, because initVideoPlayer creates it in code and adds it to
     * videoContainer.
     */
    private void bindViews(View root) {
        textView = (EmojiTextView) root.findViewById(R.id.text_message);
        photoView = (ImageView) root.findViewById(R.id.photo_message);
        audioPlayer = (InboxStreamingMediaAllowOnePlayer) root.findViewById(R.id.audio_message);
        videoLayout = (RelativeLayout) root.findViewById(R.id.video_message);
        videoContainer = (FrameLayout) root.findViewById(R.id.video_container);
        thumbnailView = (ImageView) root.findViewById(R.id.video_thumbnail);
        loadingBar = (ProgressBar) root.findViewById(R.id.pb_loading);
    }

    private void hideAllViews() {
        textView.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        audioPlayer.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    private void showText(String message) {
        // The emptiness check runs before trimming. Text made only of spaces passes the check and
        // appears blank, while "  hi  " is shown as "hi".
        if (!TextUtils.isEmpty(message)) {
            textView.setVisibility(View.VISIBLE);
            textView.setEmojiText(message.trim());
        }
    }

    private void showPhoto(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            photoView.setVisibility(View.VISIBLE);

            // The bar stays visible until the loader reports failure, completion or cancellation;
            // each of these callbacks hides it.
            loadingBar.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(uri, photoView, BitmapUtils.displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadingBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showAudio(String uri, long duration, int position) {
        // Both a URI and a duration above 0 are required. A duration of 0 leaves the player
        // hidden.
        if (!TextUtils.isEmpty(uri) && duration > 0) {
            audioPlayer.setVisibility(View.VISIBLE);
            audioPlayer.setAudio(uri, duration, position);
            audioPlayer.togglePlayback();
        }
    }


    private void showVideo(String thumbnailUri, String videoUri) {
        // Both URIs must be non-empty. A video URI paired with an empty thumbnail URI shows
        // nothing and creates no player.
        if (!TextUtils.isEmpty(videoUri) && !TextUtils.isEmpty(thumbnailUri)) {
            videoLayout.setVisibility(View.VISIBLE);

            loadingBar.setVisibility(View.VISIBLE);

            // Load thumbnail
            File thumbnailFile = new File(thumbnailUri);
            // If a local file exists at this path, it is read as a video and a small frame is
            // taken from it. Any other string goes to ImageLoader as an image URI.
            // createVideoThumbnail may return null, which leaves the thumbnail blank.
            if (thumbnailFile.exists()) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(thumbnailUri, MediaStore.Images.Thumbnails.MINI_KIND);
                thumbnailView.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(thumbnailUri, thumbnailView, BitmapUtils.displayOptions);
            }

            // Play video
            initVideoPlayer(videoUri);
        }
    }

    private void initVideoPlayer(String videoUri) {
        videoPlayer = new VideoPlayerView(getActivity());
        FrameLayout.LayoutParams videoPlayerViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        videoPlayer.setLayoutParams(videoPlayerViewParams);

        // Clearing the container first keeps at most one player view inside it if the fragment's
        // view is created again.
        videoContainer.removeAllViews();
        videoContainer.addView(videoPlayer);
        videoPlayer.setVideoPath(videoUri);
        videoPlayer.setMediaController(new MediaController(getActivity()));

        // Set the callback to start playing the video after it is loaded
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparation finishes later, so the activity may be gone or finishing by then. In
                // that case nothing starts and the loading bar stays up.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    startVideo();
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
        // This sets the pixel format of the host activity's window, not of the dialog's own
        // window.
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
    }

    /**
     * Guarded because videoPlayer exists only after a video preview has built it. For text or
     * photo previews, startVideo and pauseVideo do nothing.
     */
    public void startVideo() {
        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }

    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video is paused whenever the fragment pauses. The player object is kept, so startVideo
        // can be called on it again.
        pauseVideo();
    }
}
