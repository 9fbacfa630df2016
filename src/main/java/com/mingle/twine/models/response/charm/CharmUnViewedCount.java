/*
 * Holds one count; getCount returns 0 if the field is never assigned.
 */
package com.mingle.twine.models.response.charm;

/** Answer of charm_unviewed_count. */
public class CharmUnViewedCount {
    private int count;

    public int getCount() {
        return count;
    }
}
