/*
 * Sends a location to the location API and reads back the uploaded address, building each request
 * body from a JSONObject. The flag passed to RetrofitHelper.getDefault is chosen per call.
 * uploadAddress passes the caller's showDialog, which defaults to true, and getAddress always
 * passes false.
 */
package com.lorvatix.business.data.repository

import com.lorvatix.business.data.createRequestBody
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.protocol.AddressProtocol
import com.lorvatix.business.protocol.BaseProtocol
import io.reactivex.Observable
import org.json.JSONException
import org.json.JSONObject

class LocationRepository private constructor() {

    companion object {
        /** The same instance, for callers that read it as a property. */
        @get:JvmName("defaultInstance")
        val default get() = getDefault()

        @Volatile
        private var instance: LocationRepository? = null

        /**
         * Lazily creates the one instance under the class lock. The volatile field and the
         * repeated null check keep racing threads from building a second one.
         */
        fun getDefault(): LocationRepository? {
            if (instance == null) {
                synchronized(LocationRepository::class.java) {
                    if (instance == null) {
                        instance = LocationRepository()
                    }
                }
            }
            return instance
        }
    }


    /**
     * 上传定位
     */
    @Throws(JSONException::class)
    fun uploadAddress(
        longitude: String,
        dimension: String,
        locationType: Int,
        targetId: String,
        showDialog: Boolean = true
    ): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("longitude", longitude)
        // The coordinates are passed through as the caller's strings, with no parsing or range
        // check.
        json.put("dimension", dimension)
        json.put("locationType", locationType)
        json.put("targetId", targetId)
        return RetrofitHelper.getDefault(showDialog)
            .locationApi
            .uploadAddress(json.createRequestBody())
            .transform()
    }

    /**
     * 获取上传定位地址
     */
    fun getAddress(): Observable<BaseProtocol<AddressProtocol>> {
        val json = JSONObject()
        return RetrofitHelper.getDefault(false)
            .locationApi
            .getAddress(json.createRequestBody())
            .transform()
    }
}
