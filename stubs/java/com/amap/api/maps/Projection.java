// Stand-in for AMap's screen/map conversion: a linear mapping around the camera target, which sits
// at the view's centre. One degree of longitude spans 256 dp * 2^zoom / 360; a degree of latitude
// is that divided by the cosine of the target's latitude.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {

    private final LatLng target;
    private final double centerX;
    private final double centerY;
    private final double pixelsPerDegreeLng;
    private final double pixelsPerDegreeLat;

    Projection(CameraPosition camera, int width, int height, float density) {
        target = camera.target;
        centerX = width / 2.0;
        centerY = height / 2.0;
        pixelsPerDegreeLng = 256 * density * Math.pow(2, camera.zoom) / 360;
        pixelsPerDegreeLat = pixelsPerDegreeLng / Math.cos(Math.toRadians(target.latitude));
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point(
                (int) Math.round(centerX + (latLng.longitude - target.longitude) * pixelsPerDegreeLng),
                (int) Math.round(centerY - (latLng.latitude - target.latitude) * pixelsPerDegreeLat));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(
                target.latitude - (point.y - centerY) / pixelsPerDegreeLat,
                target.longitude + (point.x - centerX) / pixelsPerDegreeLng);
    }
}
