/*
 * Receives the results of a Facebook albums request for FacebookAlbumActivity. The activity's
 * loader is shown while the request runs and hidden on every outcome. An exception or failure with
 * a non-empty message becomes an error dialog. Each successful page is appended to the activity's
 * album list. The page cursor then either enables load-more or, on the last page, leads to an
 * adapter refresh and an empty-view update.
 */
package com.mingle.twine.activities;

import android.text.TextUtils;
import android.view.View;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.utils.DialogUtils;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.listeners.OnAlbumsListener;

import java.util.List;

class FacebookAlbumsListener extends OnAlbumsListener {

    final FacebookAlbumActivity activity;

    FacebookAlbumsListener(FacebookAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onThinking() {
        activity.showLoading();
    }

    @Override
    public void onException(Throwable throwable) {
        activity.hideLoading();
        // A blank or null message shows no dialog; the user only sees the loader disappear.
        if(!TextUtils.isEmpty(throwable.getMessage())) {
            DialogUtils.showDialog(activity, activity.getString(R.string.tw_error), throwable.getMessage(), null);
        }
    }

    @Override
    public void onFail(String reason) {
        activity.hideLoading();
        if(!TextUtils.isEmpty(reason)) {
            DialogUtils.showDialog(activity, activity.getString(R.string.tw_error), reason, null);
        }
    }

    @Override
    public void onComplete(List<Album> albums){
        super.onComplete(albums);
        activity.hideLoading();
        activity.facebookAlbums.addAll(albums);
        activity.hideLoading();
        // The adapter is notified only once no further page remains; while more pages exist, the
        // cursor goes to the activity for the next request.
        if(hasNext()){
            activity.enableLoadMore(getCursor());
        } else {
            if(activity.facebookAlbums != null && activity.facebookAlbums.size() > 0) {
                activity.facebookAlbumAdapter.notifyDataSetChanged();
                activity.emptyView.setVisibility(View.INVISIBLE);
            } else {
                activity.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

}
