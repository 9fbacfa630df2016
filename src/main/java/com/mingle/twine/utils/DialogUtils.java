/*
 * Builds and shows the app's dialog fragments: each method creates the fragment through its
 * newInstance factory, attaches the caller's listeners, and shows it under a fixed tag through the
 * framework fragment manager of the given context. The context is always cast to Activity, so
 * passing any other kind of context throws ClassCastException. show() commits asynchronously, so
 * looking up a dialog by its tag right after showing it needs executePendingTransactions first, as
 * FeedTest does for "no_more_hi_dialog".
 */
package com.mingle.twine.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mingle.twine.fragments.dialogs.ConfirmDialogFragment;
import com.mingle.twine.fragments.dialogs.NoMoreHiDialogFragment;
import com.mingle.twine.fragments.dialogs.RetryDialogFragment;
import com.mingle.twine.fragments.dialogs.SimpleDialogFragment;

/** Shows the app's dialog fragments; the context is the activity that hosts them. */
public class DialogUtils {

    public static void showDialog(Context context, String title, String message, View.OnClickListener okListener) {
        // Defaults to a dialog that back or an outside touch cannot dismiss.
        showDialog(context, title, message, okListener, false);
    }

    public static void showDialog(Context context, String title, String message, View.OnClickListener okListener, boolean cancelable) {
        SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(title, message);
        dialog.setOkListener(okListener);
        dialog.setCancelable(cancelable);
        dialog.show(((Activity) context).getFragmentManager(), "simple_dialog");
    }

    public static void showConfirmDialog(Context context, String title, String message, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(title, message);
        dialog.setOnConfirmListener(confirmListener);
        dialog.setOnCancelListener(cancelListener);
        dialog.show(((Activity) context).getFragmentManager(), "confirm_dialog");
    }

    public static void showRetryDialog(Context context, String title, String message, View.OnClickListener retryListener, View.OnClickListener cancelListener) {
        RetryDialogFragment dialog = RetryDialogFragment.newInstance(title, message);
        dialog.setRetryListener(retryListener);
        dialog.setCancelListener(cancelListener);
        dialog.show(((Activity) context).getFragmentManager(), "retry_dialog");
    }

    public static void showNoCreditsDialog(Context context) {
        // No listeners are attached; FeedTest searches for this tag after an instant hi with no
        // credits left.
        NoMoreHiDialogFragment.newInstance().show(((Activity) context).getFragmentManager(), "no_more_hi_dialog");
    }
}
