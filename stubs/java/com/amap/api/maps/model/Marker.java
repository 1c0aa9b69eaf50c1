// Stand-in for AMap's map marker. Nothing is drawn: the marker is a position, either a map point
// or a fixed pixel of the view (setPositionByPixels), whose map point then follows the camera.
package com.amap.api.maps.model;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.TranslateAnimation;

public class Marker {

    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LatLng position;
    private Point pixel;
    private float zIndex;
    private TranslateAnimation animation;

    public Marker(AMap map) {
        this.map = map;
    }

    public LatLng getPosition() {
        return pixel != null ? map.getProjection().fromScreenLocation(pixel) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        this.pixel = null;
    }

    public void setPositionByPixels(int x, int y) {
        this.pixel = new Point(x, y);
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setAnimation(TranslateAnimation animation) {
        this.animation = animation;
    }

    /**
     * Nothing is drawn, so there are no frames: when the duration has passed the marker is put
     * where the animation ends. An animation that ends where it began leaves the marker as it is.
     */
    public void startAnimation() {
        if (animation == null) return;
        final TranslateAnimation current = animation;
        final LatLng start = getPosition();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                float fraction = current.endFraction();
                if (fraction == 0f || start == null) return;
                LatLng target = current.getTarget();
                setPosition(new LatLng(start.latitude + (target.latitude - start.latitude) * fraction,
                        start.longitude + (target.longitude - start.longitude) * fraction));
            }
        }, current.getDuration());
    }
}
