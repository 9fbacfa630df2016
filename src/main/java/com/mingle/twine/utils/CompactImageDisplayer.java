package com.mingle.twine.utils;

/**
 * Displayer of the compact feed: the card image is blurred, then faded in.
 */
public class CompactImageDisplayer extends FadeInBitmapDisplayer {
    /**
     * Both values go unchanged to FadeInBitmapDisplayer; this class adds no behaviour of its own.
     */
    public CompactImageDisplayer(int fadeDuration, int blurRadius) {
        super(fadeDuration, blurRadius);
    }
}
