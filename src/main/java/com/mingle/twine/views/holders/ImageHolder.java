/*
 * Holds an image view and a check-mark view for one cell; callers set the image and show or hide
 * the check mark.
 */
package com.mingle.twine.views.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mingle.OlympicsSocialClub.R;

public class ImageHolder extends RecyclerView.ViewHolder{
    public ImageView image;
    public View checkMark;
    public  ImageHolder(View view){
        super(view);

        image = (ImageView) view.findViewById(R.id.twImageView);
        checkMark=view.findViewById(R.id.imgCheck);



    }
}
