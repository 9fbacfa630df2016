/*
 * Content kinds that FlashChatPreviewFragment switches on to choose which preview view to show.
 */
package com.mingle.twine.fragments.dialogs;

public enum FlashChatMessageType {
    TEXT, PHOTO, AUDIO, VIDEO;
}
