// Stand-in for AMap's input tip: a suggested place for typed text.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/**
 * Unlike AMap's Tip, this one has no poi id or adcode.
 */
public class Tip {

    private final String name;
    private final LatLonPoint point;
    private final String address;
    private final String district;

    Tip(String name, LatLonPoint point, String address, String district) {
        this.name = name;
        this.point = point;
        this.address = address;
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    /** The street address. */
    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }
}
