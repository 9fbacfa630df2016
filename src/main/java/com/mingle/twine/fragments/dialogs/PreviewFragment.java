/*
 * Displays a photo, or a video with a thumbnail, in a full-screen dialog with no title and a close
 * button. The two factories store a MessageType and the matching URIs in the arguments.
 * onCreateView binds the views, hides every content view, runs the one show method for the stored
 * type, and wires the close button to dismiss. Images load through the shared ImageLoader. Video
 * plays in a VideoPlayerView built in code that starts itself once prepared, and onPause pauses
 * it. The loading bar is shared between the photo listener and the video prepared callback.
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

public class PreviewFragment extends AppCompatDialogFragment {

    private MessageType messageType;
    private EmojiTextView textView;
    private ImageView photoView;
    private View closeButton;
    private InboxStreamingMediaAllowOnePlayer audioPlayer;
    private RelativeLayout videoLayout;
    private FrameLayout videoContainer;
    private ImageView thumbnailView;
    private VideoPlayerView videoPlayer;
    /**
     * Package-private and written from asynchronous callbacks as well as from the show methods.
     */
    ProgressBar loadingBar;

    /**
     * Callers must pass a non-empty URI. An empty one makes showPhoto skip, leaving only the close
     * button.
     */
    public static PreviewFragment newPhotoInstance(String uri) {
        PreviewFragment newFragment = new PreviewFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("message_type", MessageType.PHOTO);
        bundle.putString("photo_uri", uri);
        newFragment.setArguments(bundle);

        return newFragment;
    }


    public static PreviewFragment newVideoInstance(String thumbnailUri, String videoUri) {
        PreviewFragment newFragment = new PreviewFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("message_type", MessageType.VIDEO);
        bundle.putString("video_thumbnail_uri", thumbnailUri);
        bundle.putString("video_uri", videoUri);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, so it is applied in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_message_preview, container);
        bindViews(root);

        if (getArguments() != null) {
            messageType = (MessageType) getArguments().get("message_type");

            hideAllViews();

            if (messageType == MessageType.TEXT) {
                // No factory in this class writes "text_message". getString then returns null, and
                // showText shows nothing.
                showText(getArguments().getString("text_message"));
            } else if (messageType == MessageType.PHOTO) {
                showPhoto(getArguments().getString("photo_uri"));
            } else if (messageType == MessageType.AUDIO) {
                // With no audio keys present, the duration read is 0, so showAudio leaves the
                // player hidden.
                showAudio(getArguments().getString("audio_uri"), getArguments().getLong("audio_duration"), getArguments().getInt("audio_position"));
            } else if (messageType == MessageType.VIDEO) {
                showVideo(getArguments().getString("video_thumbnail_uri"), getArguments().getString("video_uri"));
            }
        }

        // This listener is set outside the arguments check, so the dialog can be closed even when
        // no content was shown.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return root;
    }

    private void bindViews(View root) {
        textView = (EmojiTextView) root.findViewById(R.id.text_message);
        photoView = (ImageView) root.findViewById(R.id.photo_message);
        audioPlayer = (InboxStreamingMediaAllowOnePlayer) root.findViewById(R.id.audio_message);
        videoLayout = (RelativeLayout) root.findViewById(R.id.video_message);
        videoContainer = (FrameLayout) root.findViewById(R.id.video_container);
        thumbnailView = (ImageView) root.findViewById(R.id.video_thumbnail);
        loadingBar = (ProgressBar) root.findViewById(R.id.pb_loading);

        // Held as a plain View, since only its click listener is used.
        closeButton = root.findViewById(R.id.btnClose);
    }

    private void hideAllViews() {
        textView.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        audioPlayer.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
    }

    private void showText(String message) {
        // The empty check sees the untrimmed text, so whitespace-only input is shown as blank
        // text.
        if (!TextUtils.isEmpty(message)) {
            textView.setVisibility(View.VISIBLE);
            textView.setEmojiText(message.trim());
        }
    }

    private void showPhoto(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            photoView.setVisibility(View.VISIBLE);

            // Each of the failed, complete and cancelled callbacks hides the bar, so it disappears
            // however the request ends.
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
        // The player is revealed only for a non-empty URI with a duration above 0.
        if (!TextUtils.isEmpty(uri) && duration > 0) {
            audioPlayer.setVisibility(View.VISIBLE);
            audioPlayer.setAudio(uri, duration, position);
            audioPlayer.togglePlayback();
        }
    }


    private void showVideo(String thumbnailUri, String videoUri) {
        // Both URIs are required. If either is empty, the video block stays hidden and no player
        // is made.
        if (!TextUtils.isEmpty(videoUri) && !TextUtils.isEmpty(thumbnailUri)) {
            videoLayout.setVisibility(View.VISIBLE);

            loadingBar.setVisibility(View.VISIBLE);

            // Load thumbnail
            File thumbnailFile = new File(thumbnailUri);
            // When the path names an existing file, a small frame is extracted from it as a video.
            // Otherwise the string is loaded by ImageLoader as an image URI. A null frame clears
            // the thumbnail.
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

        // Clearing the container before adding keeps just one player inside it across view
        // recreation.
        videoContainer.removeAllViews();
        videoContainer.addView(videoPlayer);
        videoPlayer.setVideoPath(videoUri);
        videoPlayer.setMediaController(new MediaController(getActivity()));

        // Set the callback to start playing the video after it is loaded
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // If the activity is null or finishing when preparation completes, playback is
                // skipped and the bar stays visible.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    startVideo();
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
        // This targets the host activity's window rather than the dialog's window.
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
    }

    /**
     * Null-guarded because only video previews create videoPlayer. Photo previews make these calls
     * do nothing.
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
        // Video pauses with the fragment. The player is not discarded, so it can be started again.
        pauseVideo();
    }
}
