// Stand-in for com.sromku.simple.fb.Permission (Simple Facebook, not served here).
package com.sromku.simple.fb;

public enum Permission {
    USER_PHOTOS("user_photos"),
    EMAIL("email"),
    PUBLISH_ACTION("publish_actions"),
    USER_BIRTHDAY("user_birthday");

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
