package com.mingle.inbox.widgets;

import android.animation.Animator;
import android.support.v4.view.bs;

import com.mingle.global.util.DimenUtils;

/**
 * Runs only on animation end; the other callbacks are intentionally empty.
 */
class InboxInputBar$4 implements Animator.AnimatorListener {
   
   final InboxInputBar inputBar;
   
   InboxInputBar$4(InboxInputBar bar) {
      this.inputBar = bar;
   }

   @Override
   public void onAnimationStart(Animator animator) {
   }

   /**
    * The target x is read from the current display width on every call, so it follows width
    * changes between runs.
    */
   @Override
   public void onAnimationEnd(Animator animator) {
      // Moves the view to 15dp short of the right screen edge
      bs.s(this.inputBar.slidingView).a(0L).b(this.inputBar.getResources().getDisplayMetrics().widthPixels - DimenUtils.dpToPx(this.inputBar.getContext(), 15.0F)).a(new InboxInputBar$4$1(this));
   }

   @Override
   public void onAnimationCancel(Animator animator) {
   }

   @Override
   public void onAnimationRepeat(Animator animator) {
   }
}
