/*
 * Shows an AMap centred on a latitude and longitude passed as intent double extras, with a pin
 * marker at that point. Tapping the title bar's left area closes the activity. Each activity
 * lifecycle callback is forwarded to the MapView's method of the same name, starting with onCreate
 * and the saved state, so the map view follows the activity's state.
 */
package com.hyphenate.easeui.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.hyphenate.easeui.R
import com.hyphenate.easeui.widget.EaseTitleBar

public class StaticMapActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_static_map)
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        // A missing extra defaults to 0.0, so without extras the map centres on latitude 0,
        // longitude 0.
        val latitude = intent.getDoubleExtra("intent_extra_latitude", 0.0)
        val longitude = intent.getDoubleExtra("intent_extra_longitude", 0.0)
        val mapView = findViewById<MapView>(R.id.mapView)
        val aMap = mapView.getMap()
        val position = LatLng(latitude, longitude)
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f))
        val markerOption = MarkerOptions()
            .anchor(0.5f, 0.5f)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin))
        // The marker options set no position, so the position is set on the returned marker
        // afterwards. The 0.5, 0.5 anchor centres the icon on the point.
        val marker = aMap.addMarker(markerOption)
        marker.position = LatLng(latitude, longitude)
        findViewById<EaseTitleBar>(R.id.title_bar).setLeftLayoutClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onSaveInstanceState(outState : Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy()
    }

}
