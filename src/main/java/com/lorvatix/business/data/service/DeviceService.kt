/*
 * Retrofit declarations for device endpoints: a city code lookup, picture templates, goods info
 * for the business, adding, reading, listing and deleting devices, categories, order goods info
 * and device detail. Most calls take a RequestBody that the caller has already built, so the JSON
 * keys are decided outside this interface. The two GET calls for order goods and detail take
 * goodsId as a query parameter and realGoodsId as a path segment, and the category list takes no
 * argument. Each method sends the token:true header and returns Response<BaseProtocol<...>>, so
 * callers see the HTTP status as well as the body.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.module.order.model.GoodsBean
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.DeviceInfo
import com.lorvatix.business.protocol.DeviceListResponse
import com.lorvatix.business.protocol.DevicePictureProtocol
import com.lorvatix.business.protocol.DeviceTypeCategory
import com.lorvatix.business.protocol.DeviceTypeNew
import com.lorvatix.business.protocol.MyDeviceProtocol
import com.lorvatix.business.protocol.req.CityCode

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * A path with a leading slash replaces any path in the base URL, while city/code,
 * app/v1/goods/forBusiness and category/list resolve relative to it. With a base URL ending in
 * /api/, /goods/real/list goes to host/goods/real/list, but category/list goes to
 * host/api/category/list.
 */
interface DeviceService {

    /**
     * 获取城市code
     */
    @Headers("token:true")
    @POST("city/code")
    fun getCityCode(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<CityCode>>>

    /**
     * 获取设备图片-实体
     */
    @Headers("token:true")
    @POST("/goods/real/picture/template")
    fun getPicture(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<List<DevicePictureProtocol>>>>

    /**
     * 获取设备信息
     */
    @Headers("token:true")
    @POST("app/v1/goods/forBusiness")
    fun getDeviceInfo(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<List<DeviceTypeNew>>>>

    /**
     * 添加设备
     */
    @Headers("token:true")
    @POST("app/v1/goods/business/add")
    fun addDevice(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 我的设备
     */
    @Headers("token:true")
    @POST("/goods/real/get")
    fun myDevice(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<MyDeviceProtocol>>>

    /**
     * 设备列表
     */
    @Headers("token:true")
    @POST("/goods/real/list")
    fun getDeviceList(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<DeviceListResponse>>>

    /**
     * 删除设备
     */
    @Headers("token:true")
    @POST("/goods/real/delete")
    fun deleteDevice(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 获取设备类型列表
     */
    @Headers("token:true")
    @GET("category/list")
    fun getDeviceTypeList(): Observable<Response<BaseProtocol<List<DeviceTypeCategory>>>>

    /**
     * 创建订单获取商品信息
     */
    @GET("/app/v1/goods/business/forOrder")
    @Headers("token:true")
    fun getCreateOrderGoodsInfo(@Query("goodsId") goodsId: String): Observable<Response<BaseProtocol<GoodsBean>>>

    /**
     * 获取设备详细信息
     */
    @GET("/goods/real/detail/{realGoodsId}")
    @Headers("token:true")
    fun getDeviceDetailInfo(@Path("realGoodsId") realGoodsId: String): Observable<Response<BaseProtocol<DeviceInfo>>>
}
