/*
 * Pager adapter for PlusActivity showing four fixed feature pages. Each page is inflated from the
 * same layout and given its own image and text. The page view itself is the key object returned by
 * instantiateItem, so isViewFromObject compares by identity and destroyItem removes that same
 * view.
 */
package com.mingle.twine.activities;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.OlympicsSocialClub.R;

class PlusFeaturesPagerAdapter extends PagerAdapter {

    final PlusActivity activity;

    PlusFeaturesPagerAdapter(PlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Matches the four position branches in instantiateItem. A higher count would produce
        // pages with the layout's default image and text.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, because the container adds the view itself further down.
        View layout = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_plus_unlocked_features, null);
        ImageView imgPlus = (ImageView) layout.findViewById(R.id.imgPlus);
        TextView tvPlus = (TextView) layout.findViewById(R.id.tvPlus);
        if(position == 0){
            imgPlus.setImageResource(R.mipmap.tw_plus_unlock_fans_feature);
            tvPlus.setText(R.string.tw_plus_unlock_view_your_fans);
        } else if(position == 1){
            imgPlus.setImageResource(R.mipmap.tw_plus_who_viewed_me);
            tvPlus.setText(R.string.tw_plus_unlock_who_viewed_me);
        } else if(position == 2){
            imgPlus.setImageResource(R.mipmap.tw_plus_earn_hi);
            tvPlus.setText(R.string.tw_plus_unlock_earn_hi);
        } else if(position == 3){
            imgPlus.setImageResource(R.mipmap.tw_plus_no_ads);
            tvPlus.setText(R.string.tw_plus_unlock_no_ads);
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
