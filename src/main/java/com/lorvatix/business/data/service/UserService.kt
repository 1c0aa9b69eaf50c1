/*
 * Declares the account endpoints as a Retrofit interface that returns RxJava Observables of whole
 * Responses. They cover login by SMS code, one-key and WeChat, mobile binding, profile, messages,
 * password, identity check, and device and IM account lookups. Every request body here is a
 * RequestBody the caller builds, so the field layout is fixed outside this interface. loginSMS,
 * loginOneKey, loginWeChat, bindMobile and sendSMS carry no token:true header, while all other
 * methods do. The four login and bind calls return LoginProtocol. Nothing is sent until
 * subscription, and each subscription repeats the call.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.protocol.AuthRealNameProtocol
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.DeviceRelevanceStatusProtocol
import com.lorvatix.business.protocol.EaseMobDtoProtocol
import com.lorvatix.business.protocol.LoginProtocol
import com.lorvatix.business.protocol.NoticesProtocol
import com.lorvatix.business.protocol.SettleStepProtocol
import com.lorvatix.business.protocol.UserInfoProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * loginOneKey, loginWeChat and bindMobile use paths without a leading slash, so Retrofit appends
 * them to the base URL's path, whereas slash-prefixed paths replace that path. With a base path of
 * api/, app/v1/login/quick becomes api/app/v1/login/quick, while /member/logout resolves to
 * member/logout at the host root. signOut, getUserInfo, getImAccount and checkSettleStep are POSTs
 * with no parameter, for which Retrofit sends an empty body. uploadGTClientId, updateUserInfo,
 * setRead, changePassword and sendSMS decode their payload untyped as Any.
 */
interface UserService {
    /**
     * 上传个推客户端id
     * @param requestParams
     */
    @POST("/member/account/upload/machine-id")
    @Headers("token:true")
    fun uploadGTClientId(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 检测当前登陆的设备是否已经和商户绑定
     * @param requestParams
     */
    @POST("/device/associate/merchant")
    @Headers("token:true")
    fun checkDeviceRelevanceStatus(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<DeviceRelevanceStatusProtocol>>>

    /**
     * 登出
     */
    @POST("/member/logout")
    @Headers("token:true")
    fun signOut(): Observable<Response<BaseProtocol<Any>>>

    /**
     * 登录
     * @param requestParams
     */
    @POST("/member/validateCodeLogin")
    fun loginSMS(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>

    /**
     * 一键登录
     * @param requestParams
     */
    @POST("app/v1/login/quick")
    fun loginOneKey(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>

    /**
     * 微信登录
     */
    @POST("app/v1/login/wechat")
    fun loginWeChat(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>

    /**
     * 绑定手机号（登录）
     * @param requestParams
     */
    @POST("app/v1/login/wechat/bind")
    fun bindMobile(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<LoginProtocol>>>

    /**
     * 查看用户信息
     */
    @POST("/member/getPersonalInformation")
    @Headers("token:true")
    fun getUserInfo(): Observable<Response<BaseProtocol<UserInfoProtocol>>>

    /**
     * 编辑用户信息
     */
    @POST("/member/update")
    @Headers("token:true")
    fun updateUserInfo(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 验证码登录发送验证码
     * @param requestParams
     */
    @POST("/common/sendShortMessage")
    fun sendSMS(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 咨询信息
     * @param requestParams
     */
    @POST("/message/getMessages")
    @Headers("token:true")
    fun getNotices(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<NoticesProtocol>>>

    /**
     * 资讯信息设置已读
     * @param requestParams
     */
    @POST("/message/updateReadStatus")
    @Headers("token:true")
    fun setRead(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 修改密码
     * @param requestParams
     */
    @POST("/member/updatePassword")
    @Headers("token:true")
    fun changePassword(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 实名认证
     * @param requestParams
     */
    @POST("/member/idCardCheck")
    @Headers("token:true")
    fun authRealName(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<AuthRealNameProtocol>>>

    /**
     * 获取环信账号信息
     */
    @POST("/member/account/easemob")
    @Headers("token:true")
    fun getImAccount(): Observable<Response<BaseProtocol<EaseMobDtoProtocol>>>

    /**
     *签约入驻提审检查
     */
    @POST("/member/register/step")
    @Headers("token:true")
    fun checkSettleStep():Observable<Response<BaseProtocol<SettleStepProtocol>>>
}
