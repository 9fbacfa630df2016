/*
 * Re-exports drawable resource ids from the app's generated R class under the inbox package.
 * InboxInputBar reads these constants to switch its emoji, send, camera and audio icons between
 * the blue and white variants.
 */
package com.mingle.inbox;

import com.mingle.OlympicsSocialClub.R;

public final class DrawableIds {
    public static final int inbox_emoji_icon_white_normal = R.drawable.inbox_emoji_icon_white_normal;
    public static final int inbox_emoji_icon_white_selected = R.drawable.inbox_emoji_icon_white_selected;
    public static final int inbox_emoji_icon_blue_normal = R.drawable.inbox_emoji_icon_blue_normal;
    public static final int inbox_send_message_white_icon = R.drawable.inbox_send_message_white_icon;
    public static final int inbox_camera_white_icon = R.drawable.inbox_camera_white_icon;
    public static final int inbox_audio_record_white_icon = R.drawable.inbox_audio_record_white_icon;
}
