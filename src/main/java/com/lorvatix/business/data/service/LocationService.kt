/*
 * Declares two token-marked POST calls: one uploads a caller-built position body and returns
 * untyped data, and the other reads /address/last/get into an AddressProtocol.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.protocol.AddressProtocol
import com.lorvatix.business.protocol.BaseProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Both methods take a prepared RequestBody, so the position and address keys are chosen by the
 * caller.
 */
interface LocationService {
    /**
     * 上传位置
     */
    @Headers("token:true")
    @POST("/position/upload")
    fun uploadAddress(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 获取位置信息
     */
    @Headers("token:true")
    @POST("/address/last/get")
    fun getAddress(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<AddressProtocol>>>
}
