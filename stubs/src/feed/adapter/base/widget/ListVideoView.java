// Stand-in for the video-list library's video view (shrunk a.a.a.a.a.a_2, not served here).
package feed.adapter.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ListVideoView extends VideoView {
    public ListVideoView(Context context) {
        super(context);
    }

    public ListVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
