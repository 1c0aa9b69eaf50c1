/*
 * Builds and sends the account, login, notice and settings requests through one process-wide
 * instance. Methods that take arguments pack them into a JSONObject under fixed server keys and
 * wrap it with createRequestBody. Each then calls one method on the API that RetrofitHelper
 * returns: getUserApi, or getLoginApi for check and initPassword. The result goes through
 * transform and is returned as an Observable of BaseProtocol. No state is kept between calls. The
 * only shared value is mUserSource, which the login, bind, update and password-init bodies all
 * carry.
 */
package com.lorvatix.business.data.repository

import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.lorvatix.business.data.createRequestBody
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.protocol.AuthRealNameProtocol
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.DeviceRelevanceStatusProtocol
import com.lorvatix.business.protocol.EaseMobDtoProtocol
import com.lorvatix.business.protocol.LoginProtocol
import com.lorvatix.business.protocol.NoticesProtocol
import com.lorvatix.business.protocol.SettleStepProtocol
import com.lorvatix.business.protocol.UserInfoProtocol
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor is private, so the only instance is the one built inside getDefault.
 */
class UserRepository private constructor() {

    companion object {
        /** The same instance, for callers that read it as a property. */
        @get:JvmName("defaultInstance")
        val default get() = getDefault()

        /**
         * The volatile write in getDefault is seen by threads that read instance outside the lock,
         * so they get the fully constructed object.
         */
        @Volatile
        private var instance: UserRepository? = null

        fun getDefault(): UserRepository {
            // This first check skips the lock once the instance exists.
            if (instance == null) {
                synchronized(UserRepository::class.java) {
                    // This second check runs under the lock. It stops two threads that both passed
                    // the first check from each building an instance.
                    if (instance == null) {
                        instance = UserRepository()
                    }
                }
            }
            // instance is non-null here, because this call or an earlier one assigned it and
            // nothing resets it.
            return instance!!
        }
    }

    /**
     * The userSource sent by the login, bind, update and password calls.
     */
    private val mUserSource = 2

    fun getUserInfo(isShowLoading: Boolean): Observable<BaseProtocol<UserInfoProtocol>> {
        // isShowLoading is passed straight to RetrofitHelper.getDefault. Most other methods use
        // its no-argument form, while uploadGTClientId, signOut and checkSettleStep pass false.
        return transform(RetrofitHelper.getDefault(isShowLoading).getUserApi().getUserInfo())
    }

    fun updateUserInfo(
        headUrl: String,
        sex: Int,
        tradePassword: String,
        isShowLoading: Boolean
    ): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        // An empty headUrl or tradePassword is left out of the body, so only filled fields are
        // sent.
        if (!TextUtils.isEmpty(headUrl)) {
            json.put("headUrl", headUrl)
        }
        if (!TextUtils.isEmpty(tradePassword)) {
            json.put("tradePassword", tradePassword)
        }

        // 2 means the sex is left unchanged
        if (sex != 2) {
            json.put("sex", sex)
        }
        // userType 1 and userSource go into every update. Example: headUrl empty, sex 2 and
        // tradePassword "x" give {tradePassword:"x", userType:1, userSource:2}.
        json.put("userType", 1)
        json.put("userSource", mUserSource)

        return transform(
            RetrofitHelper.getDefault(isShowLoading)
                .getUserApi().updateUserInfo(createRequestBody(json))
        )
    }

    fun authRealName(
        idCard: String,
        name: String
    ): Observable<BaseProtocol<AuthRealNameProtocol>> {
        val json = JSONObject()
        json.put("idCard", idCard)
        json.put("name", name)

        return transform(
            RetrofitHelper.getDefault().getUserApi().authRealName(createRequestBody(json))
        )
    }

    fun changePassword(
        oldPassword: String, newPassword: String, confirmPassword: String
    ): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("oldPassword", oldPassword)
        json.put("newPassword", newPassword)
        // confirmPassword is sent under the key confirmNewPassword. It is not compared with
        // newPassword here.
        json.put("confirmNewPassword", confirmPassword)

        return transform(
            RetrofitHelper.getDefault().getUserApi().changePassword(createRequestBody(json))
        )
    }

    fun getImAccount(): Observable<BaseProtocol<EaseMobDtoProtocol>> {
        return transform(RetrofitHelper.getDefault().getUserApi().getImAccount())
    }

    fun getNotice(pageNum: Int, pageSize: Int): Observable<BaseProtocol<NoticesProtocol>> {
        val json = JSONObject()
        // pageNum and pageSize are sent as given, with no range check here.
        json.put("pageNum", pageNum)
        json.put("pageSize", pageSize)

        return transform(
            RetrofitHelper.getDefault().getUserApi().getNotices(createRequestBody(json))
        )
    }

    fun setRead(ids: ArrayList<String>): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        // The whole id list goes in a single request under one key, as a JSON array.
        json.put("messageIdList", JSONArray(ids))

        return transform(
            RetrofitHelper.getDefault().getUserApi().setRead(createRequestBody(json))
        )
    }

    fun uploadGTClientId(clientId: String): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        // The clientId argument is sent under the key machineId.
        json.put("machineId", clientId)

        return transform(
            RetrofitHelper.getDefault(false).getUserApi()
                .uploadGTClientId(createRequestBody(json))
        )
    }

    fun signOut(): Observable<BaseProtocol<Any>> {
        return transform(RetrofitHelper.getDefault(false).getUserApi().signOut())
    }

    fun checkSettleStep(): Observable<BaseProtocol<SettleStepProtocol>> {
        return transform(RetrofitHelper.getDefault(false).getUserApi().checkSettleStep())
    }

    fun loginOneKey(
        token: String,
        imei: String,
        oaid: String,
        androidId: String,
        location: AMapLocation
    ): Observable<BaseProtocol<LoginProtocol>> {
        val json = JSONObject()
        // lat and lng are read from the AMapLocation as doubles, so they go out as JSON numbers.
        // bindMobile and loginWeChat instead send the strings they receive.
        json.put("lat", location.latitude)
        json.put("lng", location.longitude)
        json.put("userSource", mUserSource)
        json.put("token", token)
        json.put("imei", imei)
        json.put("oaid", oaid)
        json.put("androidId", androidId)

        return transform(
            RetrofitHelper.getDefault().getUserApi().loginOneKey(createRequestBody(json))
        )
    }

    fun bindMobile(
        unionId: String,
        phone: String,
        verifyCode: String,
        lat: String,
        lng: String
    ): Observable<BaseProtocol<LoginProtocol>> {
        val json = JSONObject()
        // unionId is sent under the key code, as in loginWeChat.
        json.put("code", unionId)
        json.put("lat", lat)
        json.put("lng", lng)
        json.put("userSource", mUserSource)
        json.put("verifyCode", verifyCode)
        json.put("phone", phone)

        return transform(
            RetrofitHelper.getDefault().getUserApi().bindMobile(createRequestBody(json))
        )
    }

    fun sendSMS(phone: String, type: Int): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("phone", phone)
        // type is sent as shortMessageType, and its value is not checked here.
        json.put("shortMessageType", type)

        return transform(
            RetrofitHelper.getDefault().getUserApi().sendSMS(createRequestBody(json))
        )
    }

    fun loginSMS(
        phone: String,
        validateCode: String,
        imei: String,
        oaid: String,
        androidId: String,
        location: AMapLocation
    ): Observable<BaseProtocol<LoginProtocol>> {
        val json = JSONObject()
        json.put("phone", phone)
        json.put("lat", location.latitude)
        json.put("lng", location.longitude)
        // The SMS code is sent as validateCode, while check and initPassword send theirs as code.
        json.put("validateCode", validateCode)
        json.put("userSource", mUserSource)
        json.put("imei", imei)
        json.put("oaid", oaid)
        json.put("androidId", androidId)

        return transform(
            RetrofitHelper.getDefault().getUserApi().loginSMS(createRequestBody(json))
        )
    }

    fun loginWeChat(
        unionId: String, lat: String, lng: String, imei: String, oaid: String, androidId: String
    ): Observable<BaseProtocol<LoginProtocol>> {
        val json = JSONObject()
        json.put("code", unionId)
        json.put("lat", lat)
        json.put("lng", lng)
        json.put("userSource", mUserSource)
        json.put("imei", imei)
        json.put("oaid", oaid)
        json.put("androidId", androidId)


        return transform(
            RetrofitHelper.getDefault().getUserApi().loginWeChat(createRequestBody(json))
        )
    }

    fun checkDeviceRelevanceStatus(): Observable<BaseProtocol<DeviceRelevanceStatusProtocol>> {
        return transform(
            RetrofitHelper.getDefault().getUserApi().checkDeviceRelevanceStatus(createRequestBody(""))
        )
    }



    /**
     * 校验手机和验证码
     */
    fun check(
        phone: String, code: String, type : Int
    ): Observable<BaseProtocol<Any>> {
        val json = JSONObject()
        json.put("phone", phone)
        json.put("code", code)
        json.put("type", type)

        // This call goes through getLoginApi rather than getUserApi. Unlike initPassword, it sends
        // no userSource.
        return transform(
            RetrofitHelper.getDefault().getLoginApi().check(createRequestBody(json))
        )
    }

    /**
     * 初始化密码
     */
    fun initPassword(
        phone: String, password: String, code: String, type : Int
    ): Observable<BaseProtocol<LoginProtocol>> {
        val json = JSONObject()
        json.put("phone", phone)
        json.put("password", password)
        json.put("code", code)
        json.put("type", type)
        // userSource is added here but not in check, so the two bodies differ even for the same
        // phone, code and type.
        json.put("userSource", mUserSource)

        return transform(
            RetrofitHelper.getDefault().getLoginApi().initPassword(createRequestBody(json))
        )
    }




}
