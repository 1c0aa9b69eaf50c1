/*
 * Provides one shared RecommendRepository, created on the first getDefault call through
 * double-checked locking. Its single request fetches the home banner list from the home API
 * through transform.
 */
package com.lorvatix.business.data.repository

import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.module.main.bean.BannerBean
import com.lorvatix.business.protocol.BaseProtocol

import io.reactivex.Observable

class RecommendRepository private constructor() {

    companion object {
        @Volatile
        private var instance: RecommendRepository? = null

        fun getDefault(): RecommendRepository {
            if (instance == null) {
                synchronized(RecommendRepository::class.java) {
                    if (instance == null) {
                        instance = RecommendRepository()
                    }
                }
            }
            // instance is set on every path before this line and is never cleared, so the !!
            // cannot throw.
            return instance!!
        }
    }

    /**
     * 获取首页banner
     */
    fun getHomeBanner(): Observable<BaseProtocol<List<BannerBean>>> {
        // source is fixed at 2 for the home banner, and the loading dialog is suppressed.
        return transform(RetrofitHelper.getDefault(false).getHomeApi().getHomeBanner(source = 2))
    }
}
