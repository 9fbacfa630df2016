/*
 * Base for grid fragments that registers the subclass's recyclerView with PlaybackRegistry on each
 * resume and unregisters it on each pause, so it stays registered only while resumed.
 */
package com.mingle.twine.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import media.playback.list.core.PlaybackRegistry;

public class BaseGridFragment extends Fragment {
  protected int spanCount = 2;
  protected GridLayoutManager layoutManager;
  protected RecyclerView recyclerView;

  @Override
  public void onResume() {
    super.onResume();
    PlaybackRegistry.register(recyclerView);
  }

  @Override
  public void onPause() {
    super.onPause();
    PlaybackRegistry.unregister(recyclerView);
  }
}
