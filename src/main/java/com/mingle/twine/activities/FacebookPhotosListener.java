/*
 * Receives Facebook photo results for FacebookPhotosActivity. The loader is shown while the
 * request runs and hidden on success, exception or failure, and no error is displayed. Each page
 * is appended to the activity's photo list, and a new set of asymmetric layout items is built for
 * the whole list before load-more or the empty view is settled.
 */
package com.mingle.twine.activities;

import android.view.View;

import com.mingle.twine.models.FacebookPhotoAsymmetric;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnPhotosListener;

import java.util.List;

class FacebookPhotosListener extends OnPhotosListener {

    final FacebookPhotosActivity activity;

    FacebookPhotosListener(FacebookPhotosActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onThinking() {
        activity.showLoading();
    }

    @Override
    public void onException(Throwable throwable) {
        activity.hideLoading();
    }

    @Override
    public void onFail(String reason) {
        activity.hideLoading();
    }

    @Override
    public void onComplete(List<Photo> photos){
        super.onComplete(photos);
        activity.hideLoading();
        activity.photos.addAll(photos);
        // Items are rebuilt for the whole accumulated list on each page. After pages of 25 and 10
        // photos, createRandomItems is called with 35, and the result replaces asymmetricPhotos on
        // the activity and the adapter.
        activity.asymmetricPhotos = FacebookPhotoAsymmetric.createRandomItems(activity.photos.size(), 0);
        activity.photosAdapter.setAsymmetricItems(activity.asymmetricPhotos);
        activity.hideLoading();
        if(hasNext()){
            activity.enableLoadMore(getCursor());
        } else {
            if(activity.photos.size() > 0) {
                activity.photosAdapter.notifyDataSetChanged();
                activity.emptyView.setVisibility(View.INVISIBLE);
            } else {
                activity.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
