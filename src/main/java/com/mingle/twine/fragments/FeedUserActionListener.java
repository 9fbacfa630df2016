/*
 * Callbacks a feed raises to its host: a user's view tapped, an action picked on an item holder,
 * and an item clicked by position.
 */
package com.mingle.twine.fragments;

import android.view.View;

import feed.adapter.base.holders.FeedItemHolder;

import com.mingle.twine.models.FeedUser;

public interface FeedUserActionListener {
  void onUserViewClicked(FeedUser user, View view);

  void onUserActionSelected(FeedUser user, FeedItemHolder holder);

  void onItemClicked(FeedItemHolder holder, int position);
}
