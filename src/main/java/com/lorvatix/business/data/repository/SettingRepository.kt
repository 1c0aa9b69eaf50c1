/*
 * Provides one shared SettingRepository, built lazily in getDefault with double-checked locking.
 * It forwards a push-setting update bean to the setting API and wraps the reply through transform.
 */
package com.lorvatix.business.data.repository

import com.lorvatix.business.bean.PushSetRequest
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.protocol.BaseProtocol

import io.reactivex.Observable

class SettingRepository private constructor() {
    companion object {
        @Volatile
        private var instance: SettingRepository? = null
        fun getDefault(): SettingRepository {
            if (instance == null) {
                synchronized(SettingRepository::class.java) {
                    if (instance == null) {
                        instance = SettingRepository()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * The caller's request bean is sent unchanged.
     */
    fun updatePushSetting(request: PushSetRequest): Observable<BaseProtocol<Any>> {
        return transform(RetrofitHelper.getDefault().getSettingApi().updatePushSetting(request))
    }



}
