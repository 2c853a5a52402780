package com.amap.api.maps.model;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.animation.Animation;

import java.util.Collection;

/**
 * Stands in for AMap's Marker: what the stand-in map shows for one marker. A started animation
 * ends on the main thread's next turn, as the map's frames would end it.
 */
public final class Marker {
    private final Collection<Marker> layer;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU, anchorV;
    private boolean visible = true;
    private Object object;
    private Animation animation;
    private Animation.AnimationListener animationListener;

    public Marker(Collection<Marker> layer, MarkerOptions options) {
        this.layer = layer;
        position = options.getPosition();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
    }

    public void remove() {
        layer.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    public boolean startAnimation() {
        if (animation == null) {
            return false;
        }
        final Animation.AnimationListener listener = animationListener;
        if (listener != null) {
            listener.onAnimationStart();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAnimationEnd();
                }
            });
        }
        return true;
    }
}
