package com.facebook;

import android.content.Intent;

/**
 * Stands in for the Facebook SDK's CallbackManager: takes the activity results of a Facebook
 * login (the stand-in login answers without one, so there is nothing to hand on).
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
