package com.mingle.inbox.widgets;

class InboxInputBar$6 implements Runnable {
   
   final InboxInputBar inputBar;
   
   InboxInputBar$6(InboxInputBar bar) {
      this.inputBar = bar;
   }

   @Override
   public void run() {
      // 0 is View.VISIBLE. This only shows the panel and leaves icon state to other code.
      this.inputBar.emojiPanel.setVisibility(0);
   }
}
