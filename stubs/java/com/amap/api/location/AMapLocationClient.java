// Stand-in for AMap's location client. There is no GPS or AMap location server here: startLocation
// gives one fix read from the Java system properties amap.standin.lat and amap.standin.lng
// (decimal degrees). Unset, they default to Tiananmen, Beijing (39.908823, 116.397470), the city of
// the stand-in's place list (see com.amap.api.services.core.StandInPlaces).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final String DEFAULT_LAT = "39.908823";
    private static final String DEFAULT_LNG = "116.397470";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Delivers one fix on the main thread. */
    public void startLocation() {
        // AMap's client repeats fixes unless onceLocation is set; this stub gives one fix whatever
        // the option says.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                double lat = Double.parseDouble(System.getProperty("amap.standin.lat", DEFAULT_LAT));
                double lng = Double.parseDouble(System.getProperty("amap.standin.lng", DEFAULT_LNG));
                listener.onLocationChanged(new AMapLocation(lat, lng, 0, "success"));
            }
        });
    }

    /** Drops a fix not yet delivered. */
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
