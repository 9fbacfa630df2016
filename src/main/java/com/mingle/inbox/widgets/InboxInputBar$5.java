package com.mingle.inbox.widgets;

import android.animation.AnimatorSet;

import com.mingle.global.util.DimenUtils;
import com.mingle.inbox.DrawableIds;
import com.mingle.inbox.InboxColorResources;

class InboxInputBar$5 implements Runnable {
   
   final AnimatorSet animatorSet;
   final InboxInputBar inputBar;
   
   InboxInputBar$5(InboxInputBar bar, AnimatorSet set) {
      this.inputBar = bar;
      this.animatorSet = set;
   }

   @Override
   public void run() {
      // 0 is View.VISIBLE. The emoji icon shows its selected variant only while the panel is open.
      if(this.inputBar.emojiPanel.getVisibility() == 0) {
         this.inputBar.emojiButton.setImageResource(DrawableIds.inbox_emoji_icon_white_selected);
      } else {
         this.inputBar.emojiButton.setImageResource(DrawableIds.inbox_emoji_icon_white_normal);
      }

      this.inputBar.sendButton.setImageResource(DrawableIds.inbox_send_message_white_icon);
      this.inputBar.cameraButton.setImageResource(DrawableIds.inbox_camera_white_icon);
      this.inputBar.audioRecordButton.setImageResource(DrawableIds.inbox_audio_record_white_icon);
      this.inputBar.inputText.setTextColor(android.support.v4.b.c_2.b(this.inputBar.getContext(), InboxColorResources.inbox_white_color));
      // The background is made visible before the animator starts, so the animation plays over it.
      this.inputBar.backgroundView.setVisibility(0);
      // This 15dp right padding matches the 15dp inset used when sliding the view.
      this.inputBar.inputContainer.setPadding(0, 0, (int)DimenUtils.dpToPx(this.inputBar.getContext(), 15.0F), 0);
      // A null set applies the white styling with no animation.
      if(this.animatorSet != null) {
         this.animatorSet.start();
      }

   }
}
