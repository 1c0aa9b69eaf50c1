// Stand-in for AMap's geocoding search. There is no AMap search server here: reverse geocoding
// answers the full address of the nearest place in the stand-in's place list
// (com.amap.api.services.core.StandInPlaces). Results come on the main thread with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;

public class GeocodeSearch {

    /** AMap's own coordinate system, the only one the stand-in has. */
    public static final String AMAP = "amap";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                LatLonPoint point = query.point;
                StandInPlaces.Place place = StandInPlaces.nearest(point.getLatitude(), point.getLongitude());
                RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(place.fullAddress()));
                listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    /** No caller reads a GeocodeResult, so it carries nothing (see GeocodeResult). */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onGeocodeSearched(new GeocodeResult(), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
