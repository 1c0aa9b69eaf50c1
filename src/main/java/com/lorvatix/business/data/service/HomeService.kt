/*
 * Declares two home-screen calls: banners selected by a numeric source query parameter, and app
 * configuration read from /app/v1/index/b/cfg.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.module.main.bean.AppConfigResponse
import com.lorvatix.business.module.main.bean.BannerBean
import com.lorvatix.business.protocol.BaseProtocol

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface HomeService {

    /**
     * Unlike the configuration call, the banner request has no token:true header, and a source of
     * 2 is sent as ?source=2.
     */
    @GET("/app/v1/banner")
    fun getHomeBanner(@Query("source") source:Int): Observable<Response<BaseProtocol<List<BannerBean>>>>


    @Headers("token:true")
    @GET("/app/v1/index/b/cfg")
    fun getAppConfig(): Observable<Response<BaseProtocol<AppConfigResponse>>>
}
