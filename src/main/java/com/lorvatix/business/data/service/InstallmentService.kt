/*
 * Declares three POST calls under /vais, each with the token:true header and a body built by the
 * caller. Creating a personal account returns an ESignResponse. The two checks return the
 * merchant's signing status as UserAuthStatus and the user and merchant authorization state as
 * UserAuthority.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.module.installment.model.ESignResponse
import com.lorvatix.business.module.installment.model.UserAuthStatus
import com.lorvatix.business.module.installment.model.UserAuthority
import com.lorvatix.business.protocol.BaseProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Each method wraps its payload in Response, so the HTTP status is available alongside the
 * BaseProtocol body.
 */
interface InstallmentService {
    
    /**
     * 注册个人用户接口
     */
    @POST("/vais/createPersonalAccount")
    @Headers("token:true")
    fun createPersonalAccount(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ESignResponse>>>

    /**
     * 校验商户签约状态
     */
    @POST("/vais/merchantSynthesize")
    @Headers("token:true")
    fun checkMerchantSynthesize(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<UserAuthStatus>>>
    /**
     * 校验用户和商户是否校验过授权
     */
    @POST("/vais/authority")
    @Headers("token:true")
    fun checkUserAuthority(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<UserAuthority>>>
}
