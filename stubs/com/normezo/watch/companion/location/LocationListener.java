package com.normezo.watch.companion.location;

import android.support.annotation.NonNull;

/**
 * Stand-in for the location SDK's callback (see LocationManager): a fix with its address, or an
 * error code (LocationManager.ERROR_FAILED, ERROR_PERMISSION).
 */
public interface LocationListener {
    void onLocationError(int error);

    void onLocationReceived(@NonNull Location loc);
}
