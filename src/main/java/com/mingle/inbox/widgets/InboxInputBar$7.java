package com.mingle.inbox.widgets;

import android.view.View;

import com.mingle.inbox.dialog.AudioRecordListener;

class InboxInputBar$7 implements AudioRecordListener {
   
   final InboxInputBar inputBar;
   
   InboxInputBar$7(InboxInputBar bar) {
      this.inputBar = bar;
   }

   @Override
   public void onAudioRecorded(View view, String path, int duration) {
      // Path and duration are stored before notifying, so onAudioReady can read them from the bar.
      // They are kept even when no listener is set.
      this.inputBar.audioPath = path;
      this.inputBar.audioDuration = duration;
      if(this.inputBar.listener != null) {
         this.inputBar.listener.onAudioReady();
      }

   }
}
