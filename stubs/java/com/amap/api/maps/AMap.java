// Stand-in for AMap's map controller. There is no renderer here: the map keeps a camera (centre and
// zoom, starting at 0,0 zoom 10), tells the camera listener of each move on the main thread, reports
// itself loaded soon after its view is attached, and then (and on each resume) activates the
// location source when my-location is enabled. Markers and the my-location dot are not drawn.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean loaded;

    // The my-location dot would be drawn here; nothing is drawn.
    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                }
            };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This stub only records the flag; AMap activates or deactivates the location source at
        // once.
        myLocationEnabled = enabled;
    }

    /** How the dot would follow the location; nothing is drawn, so it has no effect. */
    public void setMyLocationType(int type) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition position = new CameraPosition(update.target, update.zoom);
        camera = position;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener == null) return;
                cameraChangeListener.onCameraChange(position);
                cameraChangeListener.onCameraChangeFinish(position);
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    public Marker addMarker(MarkerOptions options) {
        // AMap places the marker as the options say; this stub ignores them, so its position is
        // null until set.
        return new Marker(this);
    }

    void onLoaded() {
        if (loaded) return;
        loaded = true;
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
        activateLocation();
    }

    void onResume() {
        if (loaded) activateLocation();
    }

    void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        cameraChangeListener = null;
        mapLoadedListener = null;
    }

    private void activateLocation() {
        if (myLocationEnabled && locationSource != null) locationSource.activate(myLocationListener);
    }
}
