/*
 * Bottom sheet that shows a prepared message and closes itself three seconds after setup. The
 * message must be set through setMessage or setMessageByType before setupDialog runs, because
 * setupDialog copies it into the text view. Tapping the sheet's layout dismisses it, cancels the
 * timer and forwards the click to the optional listener; the button only dismisses.
 */
package com.mingle.twine.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

public class InAppNotificationDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    // Views
    private TextView messageView;
    private ImageView profileImage;

    // Others
    private Handler handler;
    /**
     * Checks isShowing first, so it does nothing if the sheet was already closed by a tap.
     */
    private Runnable dismissRunnable;
    // Data
    private String message;
    private View.OnClickListener clickListener;

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        final View contentView = View.inflate(getContext(), R.layout.fragment_in_app_notification_dialog, null);
        dialog.setContentView(contentView);

        messageView = (TextView) contentView.findViewById(R.id.tv_in_app_notification_dialog);
        messageView.setText(message);
        profileImage = (ImageView) contentView.findViewById(R.id.img_in_app_notification_profile);
        contentView.findViewById(R.id.btn_in_app_notification).setOnClickListener(this);
        contentView.findViewById(R.id.layout_in_app_notification).setOnClickListener(this);


        // Dismiss the dialog automatically after a short delay
        handler = new Handler();
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        handler.postDelayed(dismissRunnable, 3000);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Type 1 builds the viewed message and type 2 the liked one; any other type leaves message as
     * it was. The last format argument pluralises: value 1 passes "", value 3 passes "s".
     */
    public void setMessageByType(Context context, int type, int value) {
        switch (type) {
            case 1:
                message = context.getString(R.string.tw_in_app_notification_dialog_message_people_viewed, value, value > 1 ? "s" : "");
                break;
            case 2:
                message = context.getString(R.string.tw_in_app_notification_dialog_message_people_liked, value, value > 1 ? "s" : "");
                break;
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_in_app_notification:
                dismiss();
                // Removing the pending runnable keeps the timer from firing after the listener
                // takes over; the button case leaves it posted and relies on its isShowing check.
                handler.removeCallbacks(dismissRunnable);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                break;

            case R.id.btn_in_app_notification:
                dismiss();
                break;
        }
    }
}
