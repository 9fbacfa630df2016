package com.mingle.inbox.widgets;

import android.view.KeyEvent;
import android.widget.TextView;

class InboxInputBar$8 implements TextView.OnEditorActionListener {
   
   final InboxInputBar inputBar;
   
   InboxInputBar$8(InboxInputBar bar) {
      this.inputBar = bar;
   }

   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // Returning false lets the editor run its default action, for example when sendOnEnter is
      // off.
      boolean handled = false;
      // 6 = IME_ACTION_DONE, 4 = IME_ACTION_SEND
      if(this.inputBar.sendOnEnter && (actionId == 6 || actionId == 4)) {
         // The key press is consumed even with no listener, so nothing is sent.
         if(this.inputBar.listener != null) {
            this.inputBar.listener.onSend();
         }

         handled = true;
      }

      return handled;
   }
}
