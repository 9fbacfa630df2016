/*
 * Pages through a list of photo names, building one full-size ImageView per page and loading it
 * asynchronously with Universal Image Loader from urlPrefix + name. The view itself serves as
 * ViewPager's page key, so isViewFromObject is an identity check and destroyItem removes that same
 * view. The given list is kept by reference, not copied.
 */
package com.mingle.twine.views.customviews;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pages through photos given by name; each is loaded from urlPrefix + name.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<String> photos;
    private final String urlPrefix;
    private final View.OnClickListener clickListener;
    private final ImageView.ScaleType scaleType;

    public PhotoPagerAdapter(Context context, ArrayList<String> photos, String urlPrefix,
                             View.OnClickListener clickListener, ImageView.ScaleType scaleType) {
        this.context = context;
        // A null list becomes an empty one, so getCount is 0 and no page is built.
        this.photos = photos == null ? new ArrayList<String>() : photos;
        // A null prefix becomes "", so each name is used as the whole URL.
        this.urlPrefix = urlPrefix == null ? "" : urlPrefix;
        this.clickListener = clickListener;
        this.scaleType = scaleType;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(scaleType);
        // Every page shares this one listener, which receives the tapped ImageView.
        imageView.setOnClickListener(clickListener);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage(urlPrefix + photos.get(position), imageView);
        // Returning the view makes it the key that isViewFromObject and destroyItem later receive.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
