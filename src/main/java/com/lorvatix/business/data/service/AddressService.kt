/*
 * Declares two city calls, both carrying the token:true header. One posts a CityRequest object to
 * /city/code and returns a CityBean, and the other GETs /city/list for the list of served cities.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.module.city.model.CityBean
import com.lorvatix.business.module.city.model.CityRequest
import com.lorvatix.business.module.city.model.ServiceCityListResponse
import com.lorvatix.business.protocol.BaseProtocol

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

interface AddressService {

    @Headers("token:true")
    @POST("/city/code")
    fun getCityByGps(@Body request: CityRequest): Observable<Response<BaseProtocol<CityBean>>>

    @Headers("token:true")
    @GET("/city/list")
    fun getServiceCity(): Observable<Response<BaseProtocol<ServiceCityListResponse>>>
}
