/*
 * Builds the login, password-reset and registration requests for the login API, plus a WeChat
 * login that first waits for a location. Each password-based call puts its fields and the fixed
 * userSource value 2 into a JSONObject and turns it into a request body. It then returns the
 * Observable after transform().
 */
package com.lorvatix.business.data.repository

import com.amap.api.location.AMapLocation
import com.lorvatix.business.data.createRequestBody
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.LoginProtocol
import com.selvivex.library.utils.LocationHelper
import io.reactivex.Observable
import org.json.JSONException
import org.json.JSONObject

class LoginRepository {
    companion object {
        /** The same instance, for callers that read it as a property. */
        @get:JvmName("defaultInstance")
        val default get() = getDefault()

        @JvmStatic
        private var instance: LoginRepository? = null

        /**
         * The outer null check avoids locking after the first call. The inner check, under the
         * class lock, stops a second thread that also saw null from creating another instance.
         */
        fun getDefault(): LoginRepository? {
            if (instance == null) {
                synchronized(LoginRepository::class.java) {
                    if (instance == null) {
                        instance = LoginRepository()
                    }
                }
            }
            return instance

        }

    }

    /**
     * JSONException can come from putting a non-finite latitude or longitude, because org.json
     * rejects NaN and infinite doubles.
     */
    @Throws(JSONException::class)
    fun login(
        phoneNum: String,
        psw: String,
        imei: String,
        oaid: String,
        androidId: String,
        location: AMapLocation
    ): Observable<BaseProtocol<LoginProtocol>> {
        val params = JSONObject()
        params.put("phone", phoneNum)
        // The coordinates are sent as numbers here, whereas loginByWX passes them to loginWeChat
        // as strings.
        params.put("lat", location.latitude)
        params.put("lng", location.longitude)
        params.put("password", psw)
        params.put("userSource", 2)
        params.put("imei", imei)
        params.put("oaid", oaid)
        params.put("androidId", androidId)
        return RetrofitHelper.getDefault().loginApi
            .login(params.createRequestBody())
            .transform()
    }

    /**
     * 重置密码
     *
     * @param phoneNum 手机号
     * @param code 验证码
     * @param psw 密码
     * @return BaseProtocol<Any>
     *
     */
    fun findPsw(phoneNum: String, code: String, psw: String): Observable<BaseProtocol<Any>> {
        val params = JSONObject()
        params.put("phone", phoneNum)
        params.put("validateCode", code)
        params.put("userSource", 2)
        params.put("confirmPassword", psw)
        return RetrofitHelper.getDefault().loginApi
            .findPsw(params.createRequestBody())
            .transform()
    }


    /**
     * 注册
     *
     * @param phoneNum 手机号
     * @param code 验证码
     * @param psw 密码
     * @param confirmPsw 确认密码
     */
    fun register(
        phoneNum: String,
        code: String,
        psw: String,
        confirmPsw: String
    ): Observable<BaseProtocol<Any>> {
        val params = JSONObject()
        params.put("phone", phoneNum)
        params.put("validateCode", code)
        params.put("password", psw)
        params.put("userSource", 2)
        params.put("confirmPassword", confirmPsw)
        return RetrofitHelper.getDefault().loginApi
            .register(params.createRequestBody())
            .transform()
    }

    /**
     * WeChat login with the code WeChat answered: the same call as UserRepository.loginWeChat,
     * sent with the current location.
     */
    fun loginByWX(code: String, imei: String, oaid: String, androidId: String): Observable<BaseProtocol<LoginProtocol>> {
        // take(1) uses only the first location, so later location updates do not send more logins.
        // If no location ever arrives, no login request is made, and an error from the location
        // request reaches the subscriber instead.
        return LocationHelper.requestLocation().take(1).flatMap { location ->
            UserRepository.getDefault().loginWeChat(
                code, location.latitude.toString(), location.longitude.toString(), imei, oaid, androidId
            )
        }
    }
}
