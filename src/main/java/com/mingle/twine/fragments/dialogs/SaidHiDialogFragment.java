/*
 * Shows a dialog with no title about a FeedUser passed in as a serializable argument: the user's
 * avatar, a message built from the name and a pronoun, and a single button that closes it.
 * onCreate restores the user and sets up placeholder image options, and onCreateView binds the
 * views, sets the listener and fills the content, loading the avatar through Universal Image
 * Loader.
 */
package com.mingle.twine.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.models.UserVideo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class SaidHiDialogFragment extends DialogFragment implements View.OnClickListener {
    private FeedUser feedUser;
    private CircleImageView avatarView;
    private TextView messageView;
    private AppCompatButton yayButton;

    private DisplayImageOptions imageOptions;

    public SaidHiDialogFragment() {
    }

    public static SaidHiDialogFragment newInstance(FeedUser feedUser) {

        Bundle args = new Bundle();
        args.putSerializable("feed_user", feedUser);

        SaidHiDialogFragment fragment = new SaidHiDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Stays null when there are no arguments; populateMessage then leaves the avatar and
            // the message as the layout defines them.
            feedUser = (FeedUser) getArguments().getSerializable("feed_user");
        }

        // The same holder image is shown while loading, for an empty Uri and when loading fails.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tw_image_holder)
                .showImageForEmptyUri(R.mipmap.tw_image_holder)
                .showImageOnFail(R.mipmap.tw_image_holder)
                .build();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_said_hi, container);

        bindViews(v);
        setListeners();
        populateMessage();

        return v;
    }

    private void bindViews(View v) {
        avatarView = (CircleImageView) v.findViewById(R.id.civ_user_avatar);
        messageView = (TextView) v.findViewById(R.id.tv_message);
        yayButton = (AppCompatButton) v.findViewById(R.id.btn_yay);
    }

    private void setListeners() {
        yayButton.setOnClickListener(this);
    }

    private void populateMessage() {
        if (feedUser != null) {

            // A photo takes priority over a video thumbnail; with neither, no image request is
            // made and the avatar keeps its layout content.
            if (feedUser.getPrimaryPhoto() != null) {
                ImageLoader.getInstance().displayImage(UserPhoto.getUrl(feedUser.getPrimaryPhoto()), avatarView, imageOptions);
            } else if (feedUser.getPrimaryVideo() != null) {
                ImageLoader.getInstance().displayImage(UserVideo.getThumbnailUrl(feedUser.getPrimaryVideo()), avatarView, imageOptions);
            }

            // The pronoun defaults to the neutral string; the gender is compared with MALE and
            // FEMALE ignoring case, and any other value keeps the default.
            String they = getString(R.string.tw_said_hi_dialog_they);
            if (!TextUtils.isEmpty(feedUser.getGender())) {
                if (feedUser.getGender().equalsIgnoreCase(TwineConstants.MALE)) {
                    they = getString(R.string.tw_said_hi_dialog_he);
                } else if (feedUser.getGender().equalsIgnoreCase(TwineConstants.FEMALE)) {
                    they = getString(R.string.tw_said_hi_dialog_she);
                }
            }

            String name = getString(R.string.tw_said_hi_dialog_this_user);
            // A null or empty name falls back to the tw_said_hi_dialog_this_user string.
            if (!TextUtils.isEmpty(feedUser.getName())) {
                name = feedUser.getName();
            }
            // The name is the first format argument and the pronoun the second, so the resource's
            // placeholders must take them in that order.
            String message = String.format(getString(R.string.tw_said_hi_dialog_message), name, they);
            messageView.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == yayButton) {
            dismiss();
        }
    }
}
