/*
 * Declares the wallet and payment endpoints as a Retrofit interface. They cover income and
 * withdrawable totals, withdrawals and their records, bank card lookup, binding, default choice
 * and status change, verification codes, balance, and pay confirmation with a status query. Each
 * method returns an RxJava Observable of the whole Response wrapped in BaseProtocol, so callers
 * check the HTTP status and the envelope themselves. Every method carries the token:true header,
 * and any body taken is a RequestBody the caller builds. Requests go out only on subscription, and
 * each resubscription sends them again, which matters for withDraw and payConfirm.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.protocol.BankCardProtocol
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.CardTypeProtocol
import com.lorvatix.business.protocol.DefaultCardProtocol
import com.lorvatix.business.protocol.PayResultProtocol
import com.lorvatix.business.protocol.ServiceFreeProtocol
import com.lorvatix.business.protocol.WalletListProtocol
import com.lorvatix.business.protocol.WalletProtocol
import com.lorvatix.business.protocol.WalletRecordProtocol
import com.lorvatix.business.protocol.WithDrawProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Paths without a leading slash resolve below the base URL's path, while the others resolve from
 * the host root. These are wallet/withdraw/record/list in getWalletWithdrawList,
 * wallet/record/details, app/v1/wallet/record/list and app/v1/wallet/record. getAllInCome,
 * getSettleIn and getAllCanDraw decode their amounts as Double, and sendBindCardCaptcha decodes a
 * String payload.
 */
interface WalletService {
    /**
     *  全部收入
     */
    @POST("/wallet/income/all")
    @Headers("token:true")
    fun getAllInCome(): Observable<Response<BaseProtocol<Double>>>


    /**
     * 提现
     */
    @POST("/wallet/withdraw/add")
    @Headers("token:true")
    fun withDraw(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<WithDrawProtocol>>>

    /**
     * 提现记录
     */
    @POST("/wallet/withdraw/record/list")
    @Headers("token:true")
    fun getRecord(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<WalletRecordProtocol>>>

    /**
     * 提现明细
     */
    @POST("wallet/withdraw/record/list")
    @Headers("token:true")
    fun getWalletWithdrawList(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 查找银行卡归属
     */
    @POST("/wallet/cardBin/get")
    @Headers("token:true")
    fun getCardType(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<CardTypeProtocol>>>

    /**
     * 服务费率查询
     */
    @POST("/wallet/rate/fee")
    @Headers("token:true")
    fun getServiceFree(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<ServiceFreeProtocol>>>

    /**
     * 获取默认银行卡
     */
    @POST("/wallet/bankCard/default/get")
    @Headers("token:true")
    fun getDefaultBank(): Observable<Response<BaseProtocol<DefaultCardProtocol>>>

    /**
     * 更新默认银行卡
     */
    @POST("/wallet/bankCard/default/update")
    @Headers("token:true")
    fun setDefaultBank(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 提现查询
     */
    @POST("wallet/record/details")
    @Headers("token:true")
    fun getWalletDetailList(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /*
     * 钱包单次余额流水
     */
    @POST("app/v1/wallet/record/list")
    @Headers("token:true")
    fun getWalletList(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<WalletListProtocol>>>

    /**
     *发送绑定银行卡验证码
     */
    @POST("/wallet/bankCard/add")
    @Headers("token:true")
    fun sendBindCardCaptcha(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<String>>>

    /**
     *验证绑定银行卡
     */
    @POST("/wallet/bankCard/add/confirm")
    @Headers("token:true")
    fun bindBankCard(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * Posts with no body, which Retrofit sends empty, and decodes the card list payload into
     * BankCardProtocol.
     */
    @POST("/wallet/bankCard/list/get")
    @Headers("token:true")
    fun getBankList(): Observable<Response<BaseProtocol<BankCardProtocol>>>


    /**
     * This POST takes no parameter, so Retrofit sends an empty body, and the payload decodes as a
     * Double amount.
     */
    @POST("/wallet/settle/in")
    @Headers("token:true")
    fun getSettleIn(): Observable<Response<BaseProtocol<Double>>>


    /**
     *  可提现金额
     */
    @POST("/wallet/withdraw/can/amount")
    @Headers("token:true")
    fun getAllCanDraw(): Observable<Response<BaseProtocol<Double>>>


    /**
     * 发送钱包验证码
     */
    @POST("/wallet/send/code")
    @Headers("token:true")
    fun sendCaptcha(): Observable<Response<BaseProtocol<Any>>>

    /**
     * Shares its name with UserService.bindMobile but is a separate method. It posts a
     * caller-built body to the wallet phone real-name path and decodes the reply untyped.
     */
    @POST("/wallet/phoneRealName/bindValidate")
    @Headers("token:true")
    fun bindMobile(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>
    /**
     * Posts a caller-built body to the bank card status update path, so the status that is set
     * depends entirely on that body.
     */
    @POST("/wallet/bankCard/status/update")
    @Headers("token:true")
    fun deleteBank(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * Takes no parameters, so Retrofit sends an empty POST body, and the reply is decoded as Any.
     */
    @POST("/wallet/add")
    @Headers("token:true")
    fun addMember(): Observable<Response<BaseProtocol<Any>>>

    /*
     * 查看钱包总收入，和当前可用余额
     */
    @GET("app/v1/wallet/record")
    @Headers("token:true")
    fun getWalletBalance():Observable<Response<BaseProtocol<WalletProtocol>>>

    /**
     *支付
     */
    @POST("/pay/confirm")
    @Headers("token:true")
    fun payConfirm(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 查询支付结果
     */
    @POST("/pay/order/status")
    @Headers("token:true")
    fun queryPayStatue(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<PayResultProtocol>>>
}
