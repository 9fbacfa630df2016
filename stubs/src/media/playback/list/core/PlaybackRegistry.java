// Stand-in for the video-list library's registry (media.playback.list.core.PlaybackRegistry, not served here):
// in each registered list, plays the most visible video holder that wants to play and pauses the others.
package media.playback.list.core;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import feed.adapter.base.holders.VideoItemHolder;

public final class PlaybackRegistry {
    private static final Map<RecyclerView, Watcher> WATCHERS = new WeakHashMap<>();

    private PlaybackRegistry() {
    }

    public static void register(RecyclerView view) {
        if (view == null || WATCHERS.containsKey(view)) {
            return;
        }
        Watcher watcher = new Watcher(view);
        WATCHERS.put(view, watcher);
        view.addOnScrollListener(watcher);
        view.addOnChildAttachStateChangeListener(watcher);
        view.post(watcher);
    }

    public static void unregister(RecyclerView view) {
        Watcher watcher = view == null ? null : WATCHERS.remove(view);
        if (watcher == null) {
            return;
        }
        view.removeOnScrollListener(watcher);
        view.removeOnChildAttachStateChangeListener(watcher);
        view.removeCallbacks(watcher);
        if (watcher.playing != null) {
            watcher.playing.pausePlayback();
            watcher.playing = null;
        }
    }

    private static final class Watcher extends RecyclerView.OnScrollListener
            implements RecyclerView.OnChildAttachStateChangeListener, Runnable {
        final RecyclerView list;
        VideoItemHolder playing;

        Watcher(RecyclerView list) {
            this.list = list;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                run();
            }
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            list.removeCallbacks(this);
            list.post(this);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            RecyclerView.ViewHolder holder = list.findContainingViewHolder(view);
            if (holder instanceof VideoItemHolder) {
                ((VideoItemHolder) holder).pausePlayback();
                if (holder == playing) {
                    playing = null;
                }
            }
        }

        @Override
        public void run() {
            VideoItemHolder best = null;
            float bestOffset = 0f;
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.findContainingViewHolder(list.getChildAt(i));
                if (holder instanceof VideoItemHolder && ((VideoItemHolder) holder).wantsToPlay()) {
                    float offset = ((VideoItemHolder) holder).visibleAreaOffset();
                    if (best == null || offset > bestOffset) {
                        best = (VideoItemHolder) holder;
                        bestOffset = offset;
                    }
                }
            }
            if (playing != null && playing != best) {
                playing.pausePlayback();
            }
            playing = best;
            if (best != null) {
                best.startPlayback();
            }
        }
    }
}
