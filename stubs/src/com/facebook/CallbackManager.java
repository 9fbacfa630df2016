// Stand-in for com.facebook.CallbackManager (Facebook SDK): the stand-in login needs no activity result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This stub never handles a result, unlike the SDK's manager, which handles
                    // login results.
                    return false;
                }
            };
        }
    }
}
