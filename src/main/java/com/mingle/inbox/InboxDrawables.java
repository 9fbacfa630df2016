/*
 * Re-exports more drawable ids from the app's R class for inbox code: the emoji pager indicator
 * icon, and the play and stop icons for audio playback and audio messages.
 */
package com.mingle.inbox;

import com.mingle.OlympicsSocialClub.R;

public final class InboxDrawables {
    public static final int inbox_emoji_icon_pager_indicator = R.drawable.inbox_emoji_icon_pager_indicator;
    public static final int inbox_audio_play_icon = R.drawable.inbox_audio_play_icon;
    public static final int inbox_audio_stop_icon = R.drawable.inbox_audio_stop_icon;
    public static final int inbox_audio_message_play_icon = R.drawable.inbox_audio_message_play_icon;
    public static final int inbox_audio_message_stop_icon = R.drawable.inbox_audio_message_stop_icon;
}
