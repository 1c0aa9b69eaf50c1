/*
 * Declares the version endpoints. update posts a caller-built body without the token:true header
 * and decodes a VersionProtocol, while indexLog is a GET that carries the header.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.VersionProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * indexLog sends version as a query parameter, so version 3.1 requests
 * /app/v1/index/log?version=3.1.
 */
interface VersionService {

    /**
     * 版本检测
     * @param requestParams
     */
    @POST("/version/get")
    fun update(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<VersionProtocol>>>

    /*
     *检查下线版本
     */
    @GET("/app/v1/index/log")
    @Headers("token:true")
    fun indexLog(@Query("version") version: String): Observable<Response<BaseProtocol<Any>>>

}
