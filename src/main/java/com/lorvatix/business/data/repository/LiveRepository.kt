/*
 * Wraps the live API's calls for conferences, heartbeats, work time, check-in records and device
 * relevance. Each method puts its arguments into a JSONObject, or sends a body with no fields,
 * turns it into a request body and returns the call's Observable after transform(). The methods
 * share no state beyond the singleton, and none of them depends on another having been called
 * first.
 */
package com.lorvatix.business.data.repository

import com.lorvatix.business.data.createRequestBody
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.DeviceRelevanceStatusProtocol
import com.lorvatix.business.protocol.DeviceRelevanceUserInfoProtocol
import com.lorvatix.business.protocol.WorkRecordDetailProtocol
import com.lorvatix.business.protocol.WorkRecordListProtocol
import com.lorvatix.business.protocol.WorkTotalTimeProtocol
import io.reactivex.Observable
import org.json.JSONObject

class LiveRepository {

    companion object {
        /** The same instance, for callers that read it as a property. */
        @get:JvmName("defaultInstance")
        val default get() = getDefault()

        @JvmStatic
        private var instance: LiveRepository? = null

        /**
         * The first check skips the lock once the instance exists. The second check, inside the
         * class lock, keeps two threads that both saw null from creating two instances.
         */
        fun getDefault(): LiveRepository? {
            if (instance == null) {
                synchronized(LiveRepository::class.java) {
                    if (instance == null) {
                        instance = LiveRepository()
                    }
                }
            }
            return instance

        }
    }

    /**
     * 创建直播间
     */
    fun createConference(conferenceId: String?, psw: String): Observable<BaseProtocol<String>> {
        val params = JSONObject()
        // A null conferenceId leaves that key out of the JSON, because JSONObject.put removes a
        // key when given null.
        params.put("conferenceId", conferenceId)
        params.put("password", psw)
        return RetrofitHelper.getDefault().liveApi
            .createTemporaryConference(params.createRequestBody())
            .transform()
    }

    /**
     * 结束直播，退出临时直播间
     */
    fun stopConference(conferenceId: String?, tempType: Int): Observable<BaseProtocol<String>> {
        val params = JSONObject()
        // The id is sent under "tempConferenceId", not under "conferenceId" as in createConference
        // and liveHeartbeat. It goes together with the caller's tempType number.
        params.put("tempConferenceId", conferenceId)
        params.put("tempType", tempType)
        return RetrofitHelper.getDefault().liveApi
            .stopTemporaryConference(params.createRequestBody())
            .transform()
    }

    /**
     * 获取工作时长
     */
    fun workTime(): Observable<BaseProtocol<Long>> {
        return RetrofitHelper.getDefault().liveApi
            .workTime("".createRequestBody())
            .transform()
    }

    /**
     * 工时统计
     */
    fun workTotalTime(): Observable<BaseProtocol<WorkTotalTimeProtocol>> {
        return RetrofitHelper.getDefault().liveApi
            .workTotalTime("".createRequestBody())
            .transform()
    }

    /**
     * 打卡记录详情
     */
    fun workRecordDetail(associateId: String): Observable<BaseProtocol<WorkRecordDetailProtocol>> {
        val params = JSONObject()
        // The argument is sent as the "createDate" field, and no other fields are added.
        params.put("createDate", associateId)
        return RetrofitHelper.getDefault().liveApi
            .workRecordDetail(params.createRequestBody())
            .transform()
    }

    /**
     * 打卡记录列表
     */
    fun workRecordList(): Observable<BaseProtocol<List<WorkRecordListProtocol>>> {
        // This call sends an empty JSONObject as the body. workTime and the other calls without
        // arguments build their body from a string instead.
        return RetrofitHelper.getDefault().liveApi
            .workRecordList(JSONObject().createRequestBody())
            .transform()
    }

    /**
     * 确认关联设备，提交邀请id
     */
    fun confirmRelevanceDevice(associateId: String): Observable<BaseProtocol<Any>> {
        val params = JSONObject()
        params.put("associateId", associateId)
        return RetrofitHelper.getDefault().liveApi
            .confirmRelevanceDevice(params.createRequestBody())
            .transform()
    }

    /**
     * 查询设备关联状态
     */
    fun checkRelevanceDeviceStatus(): Observable<BaseProtocol<DeviceRelevanceStatusProtocol>> {
        return RetrofitHelper.getDefault().liveApi
            .checkRelevanceDeviceStatus("".createRequestBody())
            .transform()

    }

    /**
     * 获取邀请用户信息
     */
    fun getRelevanceUserInfo(): Observable<BaseProtocol<DeviceRelevanceUserInfoProtocol>> {
        return RetrofitHelper.getDefault().liveApi
            .getRelevanceUserInfo("".createRequestBody())
            .transform()
    }

    /**
     * 直播上报心跳
     */
    fun liveHeartbeat(conferenceId: String?): Observable<BaseProtocol<Any>> {
        val params = JSONObject()
        params.put("conferenceId", conferenceId)
        return RetrofitHelper.getDefault().liveApi
            .liveHeartbeat(params.createRequestBody())
            .transform()
    }
}
