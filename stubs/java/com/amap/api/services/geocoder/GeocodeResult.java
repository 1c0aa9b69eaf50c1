// Stand-in for AMap's geocoding answer. The project's only listener (MapActivity) ignores it and
// MapUtil.addressToLatLng has no caller, so it has no members.
package com.amap.api.services.geocoder;

public class GeocodeResult {

    GeocodeResult() {
    }
}
