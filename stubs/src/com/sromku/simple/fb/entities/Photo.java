// Stand-in for com.sromku.simple.fb.entities.Photo (Simple Facebook).
package com.sromku.simple.fb.entities;

public class Photo {
    private String id;

    public String getId() {
        return id;
    }
}
