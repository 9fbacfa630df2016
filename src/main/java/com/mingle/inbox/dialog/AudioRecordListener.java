/*
 * Receives a sent recording's file path and its timer-counted duration in milliseconds.
 */
package com.mingle.inbox.dialog;

import android.view.View;

public interface AudioRecordListener {
    void onAudioRecorded(View view, String audioFilePath, int audioDurationMs);
}
