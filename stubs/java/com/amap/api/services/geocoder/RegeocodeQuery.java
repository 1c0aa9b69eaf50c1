// Stand-in for AMap's reverse-geocoding request. The stand-in always answers the nearest place,
// so the radius and coordinate type are not used.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
