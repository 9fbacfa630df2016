/*
 * Content kinds that FlashPreviewFragment switches on to pick which preview view it reveals.
 */
package com.mingle.twine.fragments.dialogs;

public enum FlashMessageType {
    TEXT, PHOTO, AUDIO, VIDEO;
}
