package com.lorvatix.business.data.service

import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.DeviceRelevanceStatusProtocol
import com.lorvatix.business.protocol.DeviceRelevanceUserInfoProtocol
import com.lorvatix.business.protocol.WorkRecordDetailProtocol
import com.lorvatix.business.protocol.WorkRecordListProtocol
import com.lorvatix.business.protocol.WorkTotalTimeProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 直播
 */
interface LiveService {
    /**
     * 心跳
     */
    @Headers("token:true")
    @POST("/conference/temp/heartbeat")
    fun liveHeartbeat(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 全部工作时长
     */
    @Headers("token:true")
    @POST("/conference/temp/total/time")
    fun workTotalTime(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<WorkTotalTimeProtocol>>>

    /**
     * 当前工作时长
     */
    @Headers("token:true")
    @POST("/conference/temp/current/time")
    fun workTime(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Long>>>

    /**
     * 开始直播
     */
    @Headers("token:true")
    @POST("/conference/temp/add")
    fun createTemporaryConference(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<String>>>

    /**
     * 结束直播
     */
    @Headers("token:true")
    @POST("/conference/temp/operate")
    fun stopTemporaryConference(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<String>>>

    /**
     * 直播历史
     */
    @Headers("token:true")
    @POST("/conference/temp/list")
    fun workRecordList(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<List<WorkRecordListProtocol>>>>

    /**
     * 直播记录详情
     */
    @Headers("token:true")
    @POST("/conference/temp/info")
    fun workRecordDetail(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<WorkRecordDetailProtocol>>>

    /**
     * 获取设备绑定状态
     */
    @Headers("token:true")
    @POST("/device/associate/merchant")
    fun checkRelevanceDeviceStatus(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<DeviceRelevanceStatusProtocol>>>

    /**
     * 获取设备绑定的用户信息
     */
    @Headers("token:true")
    @POST("/conference/associate/info")
    fun getRelevanceUserInfo(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<DeviceRelevanceUserInfoProtocol>>>

    /**
     * 确认关联设备
     */
    @Headers("token:true")
    @POST("/device/associate/confirm")
    fun confirmRelevanceDevice(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>
}
