package com.normezo.watch.transport;

import android.os.Parcelable;

/**
 * A Parcelable that the app hands to the watch in a DataBundle (the user's profile).
 */
public interface SafeParcelable extends Parcelable {
}
