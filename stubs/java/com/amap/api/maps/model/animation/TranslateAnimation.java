// Stand-in for AMap's marker move animation: towards a target point over a duration, shaped by
// an interpolator (see Marker.startAnimation).
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

import com.amap.api.maps.model.LatLng;

public class TranslateAnimation {

    private final LatLng target;
    private Interpolator interpolator;
    private long duration;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public LatLng getTarget() {
        return target;
    }

    public long getDuration() {
        return duration;
    }

    /** The share of the way to the target at the end; the interpolator may bring the marker back. */
    public float endFraction() {
        return interpolator == null ? 1f : interpolator.getInterpolation(1f);
    }
}
