/*
 * Exposes one call that posts the push notification settings with the token:true header.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.bean.PushSetRequest
import com.lorvatix.business.protocol.BaseProtocol

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface SettingService {

    /**
     * The Retrofit converter serializes PushSetRequest, and the reply payload is decoded untyped
     * as Any.
     */
    @Headers("token:true")
    @POST("/app/v1/setting/notify")
    fun updatePushSetting(@Body request: PushSetRequest): Observable<Response<BaseProtocol<Any>>>

}
