// Stand-in for AMap's reverse-geocoding answer.
package com.amap.api.services.geocoder;

/**
 * Holds only the address, without AMap's getRegeocodeQuery.
 */
public class RegeocodeResult {

    private final RegeocodeAddress regeocodeAddress;

    RegeocodeResult(RegeocodeAddress regeocodeAddress) {
        this.regeocodeAddress = regeocodeAddress;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }
}
