package com.mingle.twine.models.eventbus;

/** Event bus message with no data. */
public class UpdateChatThemeEvent {
}
