package com.amap.api.maps.model.animation;

/**
 * Stands in for AMap's marker Animation; the stand-in map ends one on the main thread's next turn.
 */
public abstract class Animation {
    /** Told when a marker's animation starts and ends. */
    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
