// Stand-in for com.sromku.simple.fb.entities.Album (Simple Facebook).
package com.sromku.simple.fb.entities;

public class Album {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
