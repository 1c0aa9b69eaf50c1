/*
 * Builds JSON request bodies for the installment API's three calls and returns each response as an
 * Observable after transform(). These calls open a personal e-sign account, check the installment
 * status of an order, and check the user's installment authority. Each call uses a fresh
 * JSONObject, and checkUserAuthority sends one with no keys.
 */
package com.lorvatix.business.data.repository

import com.lorvatix.business.data.createRequestBody
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.module.installment.model.ESignResponse
import com.lorvatix.business.module.installment.model.UserAuthStatus
import com.lorvatix.business.module.installment.model.UserAuthority
import com.lorvatix.business.protocol.BaseProtocol
import io.reactivex.Observable
import org.json.JSONObject

class InstallmentRepository private constructor() {

    companion object {
        /** The same instance, for callers that read it as a property. */
        @get:JvmName("defaultInstance")
        val default get() = getDefault()

        @Volatile
        private var instance: InstallmentRepository? = null

        /**
         * The volatile field lets every thread see the instance once it is set. The second check
         * under the class lock stops two racing callers from each creating one.
         */
        fun getDefault(): InstallmentRepository? {
            if (instance == null) {
                synchronized(InstallmentRepository::class.java) {
                    if (instance == null) {
                        instance = InstallmentRepository()
                    }
                }
            }
            return instance
        }
    }


    /**
     * 开通电子签约个人账户
     *
     */
    fun createPersonalAccount(name: String,idNo:String,orderId: String=""): Observable<BaseProtocol<ESignResponse>> {
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("idNo", idNo)
        jsonObject.put("orderId", orderId)
        val requestBody = jsonObject.createRequestBody()
        return RetrofitHelper.getDefault().installmentApi.createPersonalAccount(requestBody).transform()
    }

    /**
     * 查询是否开通分期
     *
     */
    fun checkMerchantSynthesize(orderId: String?): Observable<BaseProtocol<UserAuthStatus>> {
        val jsonObject = JSONObject()
        // JSONObject.put removes a key whose value is null, so a null orderId sends a body without
        // that key.
        jsonObject.put("orderId", orderId)
        val requestBody = jsonObject.createRequestBody()
        return RetrofitHelper.getDefault().installmentApi.checkMerchantSynthesize(requestBody).transform()
    }

    /**
     * 查询用户分期权限
     *
     */
    fun checkUserAuthority(): Observable<BaseProtocol<UserAuthority>> {
        val jsonObject = JSONObject()
        val requestBody = jsonObject.createRequestBody()
        return RetrofitHelper.getDefault().installmentApi.checkUserAuthority(requestBody).transform()
    }
}
