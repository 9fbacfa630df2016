package com.mingle.twine.models.eventbus;

/** Event bus message: the user's public-profile setting is now the given value. */
public class PublicProfileChanged {
    private boolean publicProfile;

    public PublicProfileChanged(boolean publicProfile) {
        // Set only here; there is no setter.
        this.publicProfile = publicProfile;
    }

    public boolean isPublicProfile() {
        return publicProfile;
    }
}
