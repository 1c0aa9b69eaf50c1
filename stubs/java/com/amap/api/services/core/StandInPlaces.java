// Not an AMap class: the built-in place list that the stand-in searches (input tips, POI search,
// reverse geocoding) work over, in place of AMap's search servers. All places are in Beijing,
// around the stand-in location's default point (Tiananmen). Coordinates are approximate.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StandInPlaces {

    public static final class Place {
        public final String name;
        public final String province;
        public final String city;
        public final String district;
        /** Street part of the address. */
        public final String address;
        public final double latitude;
        public final double longitude;

        Place(String name, String district, String address, double latitude, double longitude) {
            this.name = name;
            this.province = "北京市";
            this.city = "北京市";
            this.district = district;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /** Province, city (unless the same as the province), district and street. */
        public String fullAddress() {
            return province + (city.equals(province) ? "" : city) + district + address;
        }

        public PoiItem toPoiItem() {
            PoiItem item = new PoiItem(name, new LatLonPoint(latitude, longitude), name, address);
            item.setProvinceName(province);
            item.setCityName(city);
            item.setAdName(district);
            return item;
        }
    }

    public static final List<Place> ALL = Collections.unmodifiableList(Arrays.asList(
            new Place("天安门", "东城区", "东长安街", 39.908823, 116.397470),
            new Place("故宫博物院", "东城区", "景山前街4号", 39.916345, 116.397155),
            new Place("天安门广场", "东城区", "东长安街天安门广场", 39.903182, 116.397755),
            new Place("中国国家博物馆", "东城区", "东长安街16号", 39.905089, 116.401437),
            new Place("人民大会堂", "西城区", "西长安街人民大会堂西路", 39.904245, 116.393164),
            new Place("中山公园", "西城区", "中华路4号", 39.911700, 116.393700),
            new Place("劳动人民文化宫", "东城区", "东长安街天安门东侧", 39.911000, 116.401000),
            new Place("王府井步行街", "东城区", "王府井大街", 39.914600, 116.410600),
            new Place("前门大街", "东城区", "前门大街", 39.896000, 116.398100),
            new Place("北京站", "东城区", "毛家湾胡同甲13号", 39.902800, 116.427100),
            new Place("景山公园", "西城区", "景山西街44号", 39.925400, 116.396900),
            new Place("北海公园", "西城区", "文津街1号", 39.925200, 116.389800),
            new Place("天坛公园", "东城区", "天坛东里甲1号", 39.882200, 116.406600),
            new Place("三里屯太古里", "朝阳区", "三里屯路19号", 39.933700, 116.454800)));

    private StandInPlaces() {
    }

    /** Places whose name or full address contains the keyword; an empty keyword matches all. */
    public static List<Place> matching(String keyword) {
        List<Place> result = new ArrayList<>();
        for (Place place : ALL) {
            // A null keyword also matches every place, and an empty one matches through contains,
            // which is true for an empty string.
            if (keyword == null || place.name.contains(keyword) || place.fullAddress().contains(keyword)) {
                result.add(place);
            }
        }
        return result;
    }

    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : ALL) {
            double d = distance(latitude, longitude, place.latitude, place.longitude);
            // Strict less-than keeps the earlier-listed place on a tie; a NaN coordinate makes
            // every comparison false, so null is returned.
            if (d < bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6371008.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * earthRadius * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
