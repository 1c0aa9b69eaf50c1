// Stand-in for AMap's marker settings. The stand-in map draws no markers: anchor and icon are kept, not used.
package com.amap.api.maps.model;

public class MarkerOptions {

    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private BitmapDescriptor icon;

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
