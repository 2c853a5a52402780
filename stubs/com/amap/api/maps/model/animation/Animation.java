package com.amap.api.maps.model.animation;

/**
 * Stands in for AMap's marker Animation; the stand-in map runs one to its end at once.
 */
public abstract class Animation {
    /** Told when a marker's animation starts and ends. */
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
