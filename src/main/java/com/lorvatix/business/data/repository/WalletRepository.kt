/*
 * Wraps the wallet endpoints of walletApi behind one shared repository. Where an endpoint takes a
 * body, the method builds a JSONObject from its arguments and turns it into a request body with
 * createRequestBody. It then calls walletApi on RetrofitHelper and returns the result of transform
 * as an Observable of BaseProtocol. The repository keeps no state beyond its single instance, so
 * its calls need no particular order. Most calls use RetrofitHelper.getDefault() with no argument,
 * while getBankList and getWalletDetailList pass false and getRecord passes the caller's
 * isShowLoading.
 */
package com.lorvatix.business.data.repository

import android.content.Context

import com.lorvatix.business.data.createRequestBody
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.protocol.BankCardProtocol
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.CardTypeProtocol
import com.lorvatix.business.protocol.DefaultCardProtocol
import com.lorvatix.business.protocol.ServiceFreeProtocol
import com.lorvatix.business.protocol.WalletListProtocol
import com.lorvatix.business.protocol.WalletProtocol
import com.lorvatix.business.protocol.WalletRecordProtocol
import com.lorvatix.business.protocol.WithDrawProtocol

import io.reactivex.Observable

import org.json.JSONObject

/**
 * The private constructor leaves the companion's default accessor as the only way to obtain an
 * instance.
 */
class WalletRepository private constructor() {

    companion object {
        /**
         * Volatile makes an instance written inside the lock visible to other threads, which the
         * unlocked first check relies on.
         */
        @Volatile
        private var instance: WalletRepository? = null

        /**
         * Without this JVM name the property getter would compile to getDefault(), clashing with
         * the getDefault function below, so Java sees defaultInstance() and getDefault() instead.
         */
        @get:JvmName("defaultInstance")
        val default: WalletRepository
            get() {
                // Double-checked locking: the outer check skips the lock once an instance exists,
                // and the inner check stops two threads that both passed the outer check from each
                // creating one.
                if (instance == null) {
                    synchronized(WalletRepository::class.java) {
                        if (instance == null) {
                            instance = WalletRepository()
                        }
                    }
                }
                // Cannot be null here because the branch above assigns the field before reaching
                // this return.
                return instance!!
            }

        /** The same instance, for callers that ask for it by function. */
        fun getDefault(): WalletRepository = default
    }


    fun addMember(context: Context): Observable<BaseProtocol<Any>> =
        RetrofitHelper.getDefault().walletApi.addMember().transform()

    fun sendCaptcha(): Observable<BaseProtocol<Any>> =
        RetrofitHelper.getDefault().walletApi.sendCaptcha().transform()

    /**
     * Each argument goes into the body under a key of the same name, so cardType is sent as a JSON
     * number and the rest as strings.
     */
    fun bindBankCard(cardType:Int,bankNo:String,bankName:String,idCard:String,tranceNum:String,verificationCode:String,phone:String): Observable<BaseProtocol<Any>> =
        RetrofitHelper.getDefault().walletApi.bindBankCard(JSONObject().apply {
            put("bankNo", bankNo)
            put("bankName", bankName)
            put("cardType", cardType)
            put("idCard", idCard)
            put("phone", phone)
            put("tranceNum", tranceNum)
            put("verificationCode", verificationCode)
        }.createRequestBody()).transform()

    fun bindMobile(userId:String,verificationCode: String): Observable<BaseProtocol<Any>> =
        RetrofitHelper.getDefault().walletApi.bindMobile(JSONObject().apply {
            put("userId", userId)
            put("verificationCode", verificationCode)
        }.createRequestBody()).transform()

    fun getBankList(): Observable<BaseProtocol<BankCardProtocol>> =
        RetrofitHelper.getDefault(false).walletApi.getBankList().transform()

    fun  setDefaultBank(bankCardId:String): Observable<BaseProtocol<Any>> =
        RetrofitHelper.getDefault().walletApi.setDefaultBank(JSONObject().apply {
            put("bankCardId", bankCardId)
        }.createRequestBody()).transform()

    fun getDefaultBank(): Observable<BaseProtocol<DefaultCardProtocol>> =
        RetrofitHelper.getDefault().walletApi.getDefaultBank().transform()

    fun deleteBank(bankCardId: String): Observable<BaseProtocol<Any>> =
        RetrofitHelper.getDefault().walletApi.deleteBank(JSONObject().apply {
            put("bankCardId", bankCardId)
        }.createRequestBody()).transform()

    /**
     * The cvv2 and validate keys are present in every body, with empty values.
     */
    fun sendBindCardCaptcha(bankNo:String,userName:String,phone:String,idCard:String): Observable<BaseProtocol<String>> =
        RetrofitHelper.getDefault().walletApi.sendBindCardCaptcha(JSONObject().apply {
            put("userName", userName)
            put("bankNo", bankNo)
            put("phone", phone)
            put("idCard", idCard)
            put("cvv2", "")
            put("validate", "")
        }.createRequestBody()).transform()

    fun getAllInCome(): Observable<BaseProtocol<Double>> =
        RetrofitHelper.getDefault().walletApi.getAllInCome().transform()

    fun getAllCanDraw(): Observable<BaseProtocol<Double>> =
        RetrofitHelper.getDefault().walletApi.getAllCanDraw().transform()

    fun getSettleIn(): Observable<BaseProtocol<Double>> =
        RetrofitHelper.getDefault().walletApi.getSettleIn().transform()

    /**
     * The page size is fixed at 12, so pageNum 3 asks for the third page of 12 records, and
     * isShowLoading is passed straight to RetrofitHelper.getDefault.
     */
    fun getRecord(pageNum: Int,isShowLoading:Boolean): Observable<BaseProtocol<WalletRecordProtocol>> =
        RetrofitHelper.getDefault(isShowLoading).walletApi.getRecord(JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", 12)
        }.createRequestBody()).transform()

    fun withDraw(recordAmount: Double,withdrawBankCardId:String): Observable<BaseProtocol<WithDrawProtocol>> =
        RetrofitHelper.getDefault().walletApi.withDraw(JSONObject().apply {
            // Android's JSONObject.put throws JSONException for a NaN or infinite double, so such
            // an amount fails here before any request is sent.
            put("recordAmount", recordAmount)
            put("withdrawBankCardId", withdrawBankCardId)
            // Every withdrawal carries the same fixed remark string.
            put("remark", "快扳提现")
        }.createRequestBody()).transform()

    fun getServiceFree(): Observable<BaseProtocol<ServiceFreeProtocol>> =
        RetrofitHelper.getDefault().walletApi.getServiceFree(JSONObject().apply {
            // This query always sends tradeType 3.
            put("tradeType", 3)
        }.createRequestBody()).transform()

    fun getWalletBalance(): Observable<BaseProtocol<WalletProtocol>> =
        RetrofitHelper.getDefault().walletApi.getWalletBalance().transform()

    fun getWalletDetailList(type: Int?, pageNum: Int, pageSize: Int): Observable<BaseProtocol<WalletListProtocol>> =
        RetrofitHelper.getDefault(false).walletApi.getWalletList(JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            // When type is null the key is left out entirely, so type = null, pageNum = 1 and
            // pageSize = 20 send {"pageNum":1,"pageSize":20}.
            type?.let {
                put("type", it)
            }
        }.createRequestBody()).transform()

    fun payConfirm(bizOrderNo:String,verificationCode: String,tradeNo:String,tradeType:Int): Observable<BaseProtocol<Any>> =
        RetrofitHelper.getDefault().walletApi.payConfirm(JSONObject().apply {
            put("bizOrderNo", bizOrderNo)
            put("verificationCode", verificationCode)
            put("tradeNo", tradeNo)
            // tradeType is sent as a JSON number and the other three values as strings.
            put("tradeType", tradeType)
        }.createRequestBody()).transform()

    fun getCardType(cardNo: String): Observable<BaseProtocol<CardTypeProtocol>> =
        RetrofitHelper.getDefault().walletApi.getCardType(JSONObject().apply {
            put("cardNo", cardNo)
        }.createRequestBody()).transform()

    fun getWalletWithdrawList(pageNum: Int, pageSize: Int): Observable<BaseProtocol<Any>> =
        RetrofitHelper.getDefault().walletApi.getWalletWithdrawList(JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }.createRequestBody()).transform()

}
