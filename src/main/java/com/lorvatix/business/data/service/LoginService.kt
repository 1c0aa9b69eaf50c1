/*
 * Declares the member account calls under /member: password login and password initialization
 * return a LoginProtocol, while register, code check and forgotten password return untyped data.
 * No method here sends the token:true header.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.LoginProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 登录请求
 */
interface LoginService {

    /**
     * Retrofit sends the caller's RequestBody as it is, so the credential keys are chosen where
     * the body is built.
     */
    @POST("/member/passwordLogin")
    fun login(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>

    @POST("/member/add")
    fun register(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * This code check posts to /member/valid/code and returns no typed payload.
     */
    @POST("/member/valid/code")
    fun check(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    @POST("/member/forgotPassword")
    fun findPsw(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

    @POST("/member/init/password")
    fun initPassword(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>
}
