/*
 * Provides the app-update, version-log and app-config requests through a lazily created singleton,
 * using the same double-checked locking as UserRepository. update posts a JSON body, indexLog
 * passes the version string straight to the API method, and getAppConfig sends no arguments. All
 * three results go through transform.
 */
package com.lorvatix.business.data.repository

import com.lorvatix.business.data.createRequestBody
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.module.main.bean.AppConfigResponse
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.VersionProtocol
import io.reactivex.Observable
import org.json.JSONObject

class VersionRepository private constructor() {

    companion object {
        /** The same instance, for callers that read it as a property. */
        @get:JvmName("defaultInstance")
        val default get() = getDefault()

        @Volatile
        private var instance: VersionRepository? = null

        fun getDefault(): VersionRepository {
            if (instance == null) {
                synchronized(VersionRepository::class.java) {
                    if (instance == null) {
                        instance = VersionRepository()
                    }
                }
            }
            return instance!!
        }
    }

    fun update(): Observable<BaseProtocol<VersionProtocol>> {
        // appType is fixed at 1 for every update request, and callers cannot choose it.
        val appType = 1

        val json = JSONObject()
        json.put("appType", appType)

        return transform(
            RetrofitHelper.getDefault().getVersionApi().update(createRequestBody(json))
        )
    }


    fun indexLog(version: String): Observable<BaseProtocol<Any>> {
        // version is handed to indexLog as a plain argument rather than inside a JSON body.
        return transform(
            RetrofitHelper.getDefault().getVersionApi().indexLog(version)
        )
    }

    fun getAppConfig(): Observable<BaseProtocol<AppConfigResponse>> {
        // The config is fetched through getHomeApi, not getVersionApi.
        return transform(
            RetrofitHelper.getDefault().getHomeApi().getAppConfig()
        )
    }

}
