/*
 * Singleton that wraps the common API's verification-code request. getCode builds a JSON body
 * holding the phone number and message type, sends it and passes the response through transform.
 * getDefault creates the instance lazily, and the default property calls it.
 */
package com.lorvatix.business.data.repository

import com.lorvatix.business.data.createRequestBody
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.protocol.BaseProtocol
import io.reactivex.Observable
import org.json.JSONObject

class CommonRepository {

    fun getCode(phoneNum: String, type: Int): Observable<BaseProtocol<Any>>? {
        val params = JSONObject()
        params.put("phone", phoneNum)
        // type is sent unchanged under the key shortMessageType.
        params.put("shortMessageType", type)
        return transform(RetrofitHelper.getDefault()
            .getCommonApi()
            .getCode(createRequestBody(params)))
    }

    companion object {
        /** The same instance, for callers that read it as a property. */
        @get:JvmName("defaultInstance")
        val default get() = getDefault()

        private var INSTANCE: CommonRepository? = null

        /**
         * The constructor is public, so other instances can still be created directly; only
         * getDefault shares one.
         */
        fun getDefault(): CommonRepository? {
            if (INSTANCE == null) {
                synchronized(CommonRepository::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = CommonRepository()
                    }
                }
            }
            return INSTANCE
        }
    }
}
