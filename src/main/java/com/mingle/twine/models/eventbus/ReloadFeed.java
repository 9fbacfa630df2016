/*
 * Empty event with no fields; its type alone is the signal.
 */
package com.mingle.twine.models.eventbus;

public class ReloadFeed {
    public ReloadFeed() {
    }

}
