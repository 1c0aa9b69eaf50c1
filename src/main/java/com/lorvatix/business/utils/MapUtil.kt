/*
 * Wraps AMap geocoding and distance helpers. Each search builds a new GeocodeSearch, attaches the
 * caller's listener and starts an asynchronous query, so results arrive only through that listener
 * and nothing is returned.
 */
package com.lorvatix.business.utils

import android.content.Context

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery

object MapUtil {

    fun addressToLatLng(context: Context,
                        address: String,
                        searchListener: GeocodeSearch.OnGeocodeSearchListener) {

        with(GeocodeSearch(context)) {
            setOnGeocodeSearchListener(searchListener)
            getFromLocationNameAsyn(GeocodeQuery(address, ""))

        }

    }

    fun latLngToAddress(context: Context,
                        address: LatLonPoint,
                        searchListener: GeocodeSearch.OnGeocodeSearchListener) {

        with(GeocodeSearch(context)) {
            setOnGeocodeSearchListener(searchListener)
            // Reverse lookup within a 200-metre radius, with the point given in AMap's coordinate
            // system.
            getFromLocationAsyn(RegeocodeQuery(address, 200f, GeocodeSearch.AMAP))

        }

    }


    fun calculateLineDistance(latLng1: LatLng?, latLng2: LatLng?): Float{
        // Straight-line distance in metres from AMapUtils; nullable points are passed through
        // unchecked.
        return AMapUtils.calculateLineDistance(latLng1, latLng2)

    }

}
