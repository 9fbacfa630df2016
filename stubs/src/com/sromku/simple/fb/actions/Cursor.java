// Stand-in for com.sromku.simple.fb.actions.Cursor (Simple Facebook): the stand-in returns single pages.
package com.sromku.simple.fb.actions;

public class Cursor<T> {
    public boolean hasNext() {
        return false;
    }

    public void next() {
    }
}
