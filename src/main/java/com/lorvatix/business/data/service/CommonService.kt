/*
 * Declares one POST to /common/sendShortMessage that sends a caller-built body and carries no
 * token:true header.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.protocol.BaseProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 获取通用验证码
 */
interface CommonService {
    @POST("/common/sendShortMessage")
    fun getCode(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

}
