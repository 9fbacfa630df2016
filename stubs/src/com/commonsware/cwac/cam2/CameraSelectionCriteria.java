// Stand-in for com.commonsware.cwac.cam2.CameraSelectionCriteria (CWAC-Cam2, not served here).
package com.commonsware.cwac.cam2;

public final class CameraSelectionCriteria {
    private final Facing facing;
    private final boolean facingExactMatch;

    private CameraSelectionCriteria(Facing facing, boolean facingExactMatch) {
        this.facing = facing;
        this.facingExactMatch = facingExactMatch;
    }

    public Facing getFacing() {
        return facing;
    }

    public boolean isFacingExactMatch() {
        return facingExactMatch;
    }

    public static class Builder {
        private Facing facing = Facing.BACK;
        private boolean facingExactMatch;

        public Builder facing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public Builder facingExactMatch(boolean match) {
            this.facingExactMatch = match;
            return this;
        }

        public CameraSelectionCriteria build() {
            return new CameraSelectionCriteria(facing, facingExactMatch);
        }
    }
}
