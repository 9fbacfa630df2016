/*
 * Records a voice clip in a full-screen dialog fragment. Recording starts as soon as the view is
 * built, and a timer ticks every 100 ms to update the duration text and a microphone level image.
 * The user can then play the clip back, cancel it, or send it. The int field state, moving between
 * the four state constants, is shared by the click handler, the timer and the lifecycle callbacks;
 * each of them reads it to decide whether to stop the recorder or the player. Sending passes the
 * file path and the timer's millisecond count to the AudioRecordListener given to setListener,
 * while cancelling deletes the file.
 */
package com.mingle.inbox.dialog;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingle.global.util.StorageUtils;
import com.mingle.inbox.InboxDrawables;
import com.mingle.inbox.InboxLayouts;
import com.mingle.inbox.InboxStyles;
import com.mingle.inbox.InboxViewIds;
import com.mingle.inbox.StringIds;
import com.mingle.inbox.utils.InboxUtils;

import java.io.File;
import java.io.IOException;

public class AudioRecordDialog extends AppCompatDialogFragment implements View.OnClickListener {

    public final int stateIdle = 0;
    public final int stateRecording = 1;
    public final int stateRecorded = 2;
    public final int statePlaying = 3;

    private RelativeLayout sendAudioLayout;
    private Button cancelButton;
    private TextView sendButton;
    Button playButton;
    TextView durationText;
    ImageView micImage;
    ImageView micRecordingImage;
    private AudioRecordListener listener;

    /**
     * Moves from idle to recording in startRecording and to recorded in stopRecording, then
     * between recorded and playing through the play button.
     */
    int state = stateIdle;
    MediaRecorder recorder;
    /**
     * Counted by the timer in 100 ms steps rather than read from the recorder. It is both the
     * duration sent to the listener and the value checked against the 90 second limit.
     */
    int elapsedMs;
    private MediaPlayer player;
    private String audioFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, InboxStyles.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(InboxLayouts.inbox_dialog_record_audio, container);

        bindViews(view);
        bindClickListeners();

        // Starts without any user action; bindViews must run first because the timer writes to
        // durationText and micRecordingImage.
        startRecording();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (state == stateRecording) {
            stopRecording();
        }
        // Also releases a recorder that is still set because stopRecording's stop threw or
        // startRecording failed partway through.
        if (recorder != null) {
            recorder.release();
            recorder = null;
            state = stateIdle;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only playback stops on pause; an active recording and its timer keep running.
        if (state == statePlaying) {
            stopPlayback();
        }
    }

    private void bindViews(View view) {
        sendAudioLayout = (RelativeLayout) view.findViewById(InboxViewIds.layoutSendAudio);
        cancelButton = (Button) view.findViewById(InboxViewIds.btnCancel);
        sendButton = (TextView) view.findViewById(InboxViewIds.btnSendAudio);
        playButton = (Button) view.findViewById(InboxViewIds.btnPlay);
        durationText = (TextView) view.findViewById(InboxViewIds.tv_audio_record_duration);
        micImage = (ImageView) view.findViewById(InboxViewIds.iv_micro);
        micRecordingImage = (ImageView) view.findViewById(InboxViewIds.iv_micro_recording);
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    public void startRecording() {
        try {
            state = stateRecording;

            recorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, output format, then output file and
            // encoder, then prepare and start. Any other order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            audioFilePath = StorageUtils.getExternalFilesPath(getContext()) + File.separator + InboxUtils.generateRandomString() + ".m4a";

            recorder.setOutputFile(audioFilePath);

            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setMaxDuration(90000);
            recorder.prepare();
            recorder.start();
            elapsedMs = 0;

            updateProgress();
        } catch (Exception ex) {
            state = stateIdle;
            ex.printStackTrace();
        }
    }

    /**
     * Posts one tick 100 ms ahead while recording and under the limit. The tick adds 100 to
     * elapsedMs, redraws, and calls this method again, so the chain ends once state leaves
     * recording or the limit branch stops it.
     */
    public void updateProgress() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (state == stateRecording) {
                    elapsedMs += 100;
                    durationText.setText(InboxUtils.formatShortDuration(elapsedMs) + " s");

                    int MAX_AMPLITUDE = 32767;
                    int maxAmplitude = recorder.getMaxAmplitude();
                    // Takes the peak since the last call, 0 to 32767, adds 3000 and scales it to
                    // 0..10. A peak of 0 gives 0.9, truncated to 0, so progress is 1.0; 13000
                    // gives 4.88, truncated to 4, so progress is 0.6; 32767 gives 10.9, truncated
                    // to 10, so progress is 0.0. The result is that micRecordingImage shrinks as
                    // the input gets louder.
                    int normalizedAmplitude = (int) ((maxAmplitude + 3000) * 10.0f / MAX_AMPLITUDE);
                    float progress = 1.0f - normalizedAmplitude * 1.0f / 10;
                    micRecordingImage.getLayoutParams().height = (int) (progress * micImage.getHeight());
                    micRecordingImage.invalidate();
                    micRecordingImage.requestLayout();

                    updateProgress();
                }
            }
        };

        long maxDurationInSecond = 90;
        // Whole seconds by integer division: elapsedMs 89900 gives 89 and posts another tick,
        // while 90000 gives 90 and takes the limit branch.
        if ((state == stateRecording) && (elapsedMs / 1000 < maxDurationInSecond)) {
            Handler handler = new Handler();
            handler.postDelayed(runnable, 100);
        } else if(elapsedMs / 1000 >= maxDurationInSecond) {
            // 90 / 60 * 1.0f is 1.0, because the long division runs before the float multiply.
            Toast.makeText(getContext(), getContext().getString(StringIds.inbox_conversation_message_audio_duration_reach_limit, maxDurationInSecond / 60 * 1.0f), Toast.LENGTH_SHORT).show();
            stopRecording();
            setSendLayoutVisible(true);
        }
    }

    public void stopRecording() {
        try {
            // stop throws when no valid audio has been received yet. In that case state stays
            // recording and releasing the recorder is left to onDestroyView.
            recorder.stop();
            recorder.release();
            recorder = null;
            state = stateRecorded;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startPlayback() {
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Skips the reset when the user has already stopped playback.
                    if (state == statePlaying) {
                        playButton.setBackgroundResource(InboxDrawables.inbox_audio_play_icon);
                        state = stateRecorded;
                    }
                }
            });
            player.setDataSource(audioFilePath);
            player.prepare();
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopPlayback() {
        playButton.setBackgroundResource(InboxDrawables.inbox_audio_play_icon);
        state = stateRecorded;
        try {
            player.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteAudioFile() {
        if (!TextUtils.isEmpty(audioFilePath)) {
            File audioFile = new File(audioFilePath);
            if (audioFile.exists()) {
                audioFile.delete();
            }
        }
    }

    public void setSendLayoutVisible(boolean visible) {
        if (visible) {
            sendAudioLayout.setVisibility(View.VISIBLE);
        } else {
            sendAudioLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            // Stops the recorder before deleting its file, and dismisses without notifying the
            // listener.
            setSendLayoutVisible(false);
            if (state == stateRecording) {
                stopRecording();
            }
            deleteAudioFile();
            if (state == statePlaying) {
                stopPlayback();
            }
            dismiss();
        } else if (view == sendButton) {
            setSendLayoutVisible(false);
            // Finishes the recording first so the file is complete when its path is handed over.
            if (state == stateRecording) {
                stopRecording();
            }
            if (state == statePlaying) {
                stopPlayback();
            }
            if (listener != null) {
                if (!TextUtils.isEmpty(audioFilePath)) {
                    listener.onAudioRecorded(view, audioFilePath, elapsedMs);
                }
            }
            dismiss();
        } else if (view == playButton) {
            if (state == stateRecorded) {
                playButton.setBackgroundResource(InboxDrawables.inbox_audio_stop_icon);
                state = statePlaying;
                startPlayback();
            } else if (state == statePlaying) {
                stopPlayback();
            }
        }
    }

    public void setListener(AudioRecordListener listener) {
        this.listener = listener;
    }
}
