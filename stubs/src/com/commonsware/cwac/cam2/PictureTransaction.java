// Stand-in for com.commonsware.cwac.cam2.PictureTransaction (CWAC-Cam2, not served here).
package com.commonsware.cwac.cam2;

import android.content.Context;
import android.net.Uri;

public class PictureTransaction {
    final Context context;
    final Uri output;
    final boolean updateMediaStore;

    private PictureTransaction(Builder builder) {
        context = builder.context;
        output = builder.output;
        updateMediaStore = builder.updateMediaStore;
    }

    public Uri getOutput() {
        return output;
    }

    public static class Builder {
        private Context context;
        private Uri output;
        private boolean updateMediaStore;

        /**
         * The skipOrientationNormalization argument is ignored here, while CWAC-Cam2 uses it to
         * choose whether the saved picture's orientation is normalized.
         */
        public Builder toUri(Context context, Uri output, boolean updateMediaStore, boolean skipOrientationNormalization) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.output = output;
            this.updateMediaStore = updateMediaStore;
            return this;
        }

        public PictureTransaction build() {
            return new PictureTransaction(this);
        }
    }
}
