/*
 * Content kinds that PreviewFragment switches on to choose which preview view is shown.
 */
package com.mingle.twine.fragments.dialogs;

public enum MessageType {
    TEXT, PHOTO, AUDIO, VIDEO;
}
