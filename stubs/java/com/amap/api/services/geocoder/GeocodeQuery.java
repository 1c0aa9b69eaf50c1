// Stand-in for AMap's geocoding (address to point) request. No caller reads the answer, so the
// stand-in keeps neither the address nor the city (see GeocodeResult).
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    public GeocodeQuery(String locationName, String city) {
    }
}
