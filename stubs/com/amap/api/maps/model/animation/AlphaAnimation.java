package com.amap.api.maps.model.animation;

/**
 * Stands in for AMap's AlphaAnimation: a marker's fade, which the stand-in map does not draw.
 */
public class AlphaAnimation extends Animation {
    public AlphaAnimation(float fromAlpha, float toAlpha) {
    }
}
