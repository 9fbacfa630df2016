package com.mingle.inbox.widgets;

import android.view.View;

import com.mingle.inbox.DrawableIds;

class InboxInputBar$9 implements View.OnFocusChangeListener {
   
   final InboxInputBar inputBar;
   
   InboxInputBar$9(InboxInputBar bar) {
      this.inputBar = bar;
   }

   @Override
   public void onFocusChange(View view, boolean hasFocus) {
      // Losing focus changes nothing.
      if(hasFocus) {
         // colorMode 0 selects the blue icon; any other value selects white.
         if(this.inputBar.colorMode == 0) {
            this.inputBar.emojiButton.setImageResource(DrawableIds.inbox_emoji_icon_blue_normal);
         } else {
            this.inputBar.emojiButton.setImageResource(DrawableIds.inbox_emoji_icon_white_normal);
         }

         // 8 is View.GONE. The emoji panel always closes when the text field gains focus.
         this.inputBar.emojiPanel.setVisibility(8);
      }

   }
}
