/*
 * Re-exports layout ids from the app's R class: the input bar's emoji item and audio message view,
 * and the record-audio and flash-duration dialogs.
 */
package com.mingle.inbox;

import com.mingle.OlympicsSocialClub.R;

public final class InboxLayouts {
    public static final int inbox_input_bar_emoji_item = R.layout.inbox_input_bar_emoji_item;
    public static final int inbox_input_bar_audio_message_view = R.layout.inbox_input_bar_audio_message_view;
    public static final int inbox_dialog_record_audio = R.layout.inbox_dialog_record_audio;
    public static final int inbox_dialog_configure_flash_duration = R.layout.inbox_dialog_configure_flash_duration;
}
