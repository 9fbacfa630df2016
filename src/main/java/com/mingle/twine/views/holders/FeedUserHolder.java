/*
 * Binds one FeedUser into a feed card: name, location, primary photo, and the like and say-hi
 * buttons. The blur flag, fixed when the holder is built, switches the card to a blurred look that
 * ignores taps: blurred icons, disabled buttons, a mask filter on both texts and blurry text
 * styles. The buttons are shown or hidden by the user's said-hi and voted flags, and the voted
 * check runs last. Click handlers are set again on every bind and report to the
 * FeedUserActionListener, but only when the card is not blurred.
 */
package com.mingle.twine.views.holders;

import android.graphics.BlurMaskFilter;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import feed.adapter.base.holders.FeedItemHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.fragments.FeedUserActionListener;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.UserPhoto;
import com.mingle.twine.utils.TintUtils;
import com.mingle.twine.views.customviews.SquareImageView;

@SuppressWarnings("unused")
public class FeedUserHolder extends FeedItemHolder {
    public final View rootView;
    public final TextView nameText;
    public final TextView locationText;
    public final ImageView photo;

    public final RelativeLayout likeButton;
    public final ImageView likeIcon;

    public final RelativeLayout sayHiButton;
    public final ImageView sayHiIcon;

    public final View saidHiLayout;
    public final ImageView saidHiIcon;

    public final FeedUserActionListener listener;

    /**
     * The last bound user; the like and say-hi handlers read it when tapped.
     */
    public FeedUser user;
    /**
     * Fixed per holder. bind uses it to choose the look, and every handler checks it so blurred
     * cards ignore taps.
     */
    boolean blurred;

    /**
     * Supplied by the caller and used for the photo load.
     */
    DisplayImageOptions imageOptions;

    public FeedUserHolder(View itemView,DisplayImageOptions imageOptions,final FeedUserActionListener listener,boolean blur) {
        super(itemView);
        rootView = itemView;

        nameText = (TextView) itemView.findViewById(R.id.tvName);
        locationText = (TextView) itemView.findViewById(R.id.tvLocation);
        photo = (ImageView) itemView.findViewById(R.id.imgFeed);

        likeButton = (RelativeLayout) itemView.findViewById(R.id.btnLike);
        likeIcon = (ImageView) itemView.findViewById(R.id.imgLike);

        sayHiButton = (RelativeLayout) itemView.findViewById(R.id.btnSayHi);
        sayHiIcon = (ImageView) itemView.findViewById(R.id.imgSayHi);
        saidHiLayout = itemView.findViewById(R.id.layoutSaidHi);
        saidHiIcon = (ImageView) itemView.findViewById(R.id.imgSaidHi);
        this.imageOptions=imageOptions;
        this.listener=listener;
        this.blurred = blur;
    }

    @Override
    public void bind(Object item) {
        // Any item other than a FeedUser is a caller error and throws.
        if(!(item instanceof FeedUser)){
            throw new IllegalStateException("Unexpected object: "+item.toString());
        }
        user= (FeedUser) item;
        // Switches both texts to software rendering because hardware-accelerated drawing does not
        // apply a BlurMaskFilter.
        nameText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        locationText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if(blurred){
            likeIcon.setImageResource(R.mipmap.tw_heart_selected_blur);
            TintUtils.tintImage(sayHiIcon, R.mipmap.tw_say_hi_blur, R.color.tw_primaryColor, false);
            sayHiButton.setEnabled(false);
            likeButton.setEnabled(false);

            // Radius 10 px; NORMAL blurs both inside and outside the glyph edges.
            BlurMaskFilter blur = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
            nameText.getPaint().setMaskFilter(blur);
            locationText.getPaint().setMaskFilter(blur);
            // setTextAppearance(int) only exists from API 23, so older devices use the overload
            // that takes a Context.
            if (Build.VERSION.SDK_INT < 23) {
                locationText.setTextAppearance(locationText.getContext(), R.style.Twine_Text_Feed_Location_Blurry);
                nameText.setTextAppearance(locationText.getContext(), R.style.Twine_Text_Feed_Name_Blurry);
            } else {
                locationText.setTextAppearance(R.style.Twine_Text_Feed_Location_Blurry);
                nameText.setTextAppearance(R.style.Twine_Text_Feed_Name_Blurry);
            }
        } else {
            // Restores the normal icons, enabled buttons, no mask filter and the normal text
            // styles.
            likeIcon.setImageResource(R.mipmap.tw_heart_selected);
            TintUtils.tintImage(sayHiIcon, R.mipmap.tw_say_hi_selected, R.color.tw_primaryColor, true);
            sayHiButton.setEnabled(true);
            likeButton.setEnabled(true);

            //unblur
            nameText.getPaint().setMaskFilter(null);
            locationText.getPaint().setMaskFilter(null);
            if (Build.VERSION.SDK_INT < 23) {
                locationText.setTextAppearance(locationText.getContext(), R.style.Twine_Text_Feed_Location);
                nameText.setTextAppearance(nameText.getContext(), R.style.Twine_Text_Feed_Name);
            } else {
                locationText.setTextAppearance(R.style.Twine_Text_Feed_Location);
                nameText.setTextAppearance(R.style.Twine_Text_Feed_Name);
            }
        }

        nameText.setText(user.getName());
        // Falls back to the unknown-location string when the user has no location to show.
        locationText.setText(user.resolveDisplayLocation(locationText.getContext().getString(R.string.tw_setting_unknown_location)));


        // A user already greeted gets the said-hi marker in place of both buttons.
        if (user.isSaidHi()) {
            sayHiButton.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
            saidHiLayout.setVisibility(View.VISIBLE);
            TintUtils.tintImage(saidHiIcon, R.mipmap.tw_say_hi_selected, R.color.tw_primaryColor, true);
        } else {
            sayHiButton.setVisibility(View.VISIBLE);
            sayHiButton.setVisibility(View.VISIBLE);
            saidHiLayout.setVisibility(View.GONE);
        }

        // This check decides the like button's visibility last, whatever the said-hi branch above
        // set.
        if(user.isVoted()){
            likeButton.setVisibility(View.GONE);
        }else{
            likeButton.setVisibility(View.VISIBLE );
        }


        // Forces a 1:1 ratio when the layout uses a SquareImageView.
        if(photo instanceof SquareImageView){
            ((SquareImageView) photo).setAspectRatio(1, 1);
        }



        UserPhoto primaryPhoto = user.getPrimaryPhoto();
        // Without a primary photo no load starts, and the image view keeps its current content.
        if(primaryPhoto!=null){
            ImageLoader.getInstance().displayImage(UserPhoto.getUrl(primaryPhoto), photo, imageOptions);
        }


        // The handlers are replaced on every bind. They capture this holder and read the user
        // field when tapped.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!blurred && listener != null) {
                    // the adapter stores the item position as the root view's tag
                    int position = (Integer) rootView.getTag();
                    // Passes this holder and the position taken from the tag.
                    listener.onItemClicked(FeedUserHolder.this, position);
                }
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the bound user and the like button view.
                if (!blurred && listener != null)
                    listener.onUserViewClicked(user, likeButton);
            }
        });

        sayHiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound user and this holder.
                if (!blurred && listener != null)

                    listener.onUserActionSelected(user, FeedUserHolder.this);
            }
        });

    }

    @Override
    public String toString() {
        // Debug text with the shown name and location.
        return super.toString() + " '" + nameText.getText() + "'" + locationText.getText() + "'";
    }
}
