// Stand-in for AMap's map helpers: the great-circle distance between two points.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.StandInPlaces;

public final class AMapUtils {

    private AMapUtils() {
    }

    /** Great-circle distance in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        return (float) StandInPlaces.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
