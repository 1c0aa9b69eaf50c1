// Stand-in for AMap's marker image. The stand-in map draws no markers, so it only names the resource.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
