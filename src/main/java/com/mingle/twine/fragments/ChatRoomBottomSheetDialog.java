package com.mingle.twine.fragments;

import android.app.Dialog;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.chatroom.models.ChatPost;

/**
 * Bottom sheet with actions for a chat room post.
 */
public class ChatRoomBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    ChatPost chatPost;
    private ChatFragmentListener listener;
    private int chatroomId;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ChatRoomBottomSheetDialog() {
    }

    public void setChatPost(ChatPost chatPost) {
        this.chatPost = chatPost;
    }

    public void setListener(ChatFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        /// Bring in a view for content in place.
        View contentView = View.inflate(getContext(), R.layout.fragment_chatroom_bottom_sheet_dialog, null);

        //Set the contentView for this dialog
        dialog.setContentView(contentView);

        // Set the bottomSheetCallback for the dialog using its behavior.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        // Only a BottomSheetBehavior accepts the callback; any other behavior on the sheet's
        // parent is left as is.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }

        if (getArguments() != null) {
            // Without arguments, or without this key, the id stays 0 and is what the open profile
            // button reports.
            chatroomId = getArguments().getInt("com.mingle.OlympicsSocialClub.KEY_USER_CHATROOM_ID", 0);
        }

        // Setup your views and handle actions here.
        contentView.findViewById(R.id.btnOpenProfile).setOnClickListener(this);
        contentView.findViewById(R.id.btnMute).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each action notifies the listener first and then dismisses, so the listener is called
        // while the sheet still exists; a null listener throws here.
        if (view.getId() == R.id.btnOpenProfile) {
            listener.onPositionSelected(chatroomId);
            dismiss();
        } else if (view.getId() == R.id.btnMute) {
            listener.onPostAdded(this.chatPost);
            dismiss();
        }
    }

    /**
     * Bottom Sheet Callback for Bottom Sheet Dialog Fragment
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        // Close the dialog once the sheet has been hidden
        @Override
        public void onStateChanged(View bottomSheet, int newState) {

            // A swipe that hides the sheet also dismisses the fragment, so no empty dialog stays
            // open.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }

        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };
}
