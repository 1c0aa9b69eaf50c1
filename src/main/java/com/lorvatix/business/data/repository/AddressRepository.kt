/*
 * Lazily created singleton for address calls. Each method gets the address API from RetrofitHelper
 * and passes the Retrofit response stream through transform. Callers therefore receive the parsed
 * BaseProtocol on the main thread, or a BusinessException or InvalidLoginException. Because the
 * constructor is private, getDefault is the only way to get an instance.
 */
package com.lorvatix.business.data.repository

import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.module.city.model.CityBean
import com.lorvatix.business.module.city.model.CityRequest
import com.lorvatix.business.module.city.model.ServiceCityListResponse
import com.lorvatix.business.protocol.BaseProtocol
import io.reactivex.Observable

class AddressRepository private constructor() {

    fun getServiceCity(): Observable<BaseProtocol<ServiceCityListResponse>>? {
        return transform(RetrofitHelper.getDefault()
            .getAddressApi()
            .getServiceCity())
    }

    /**
     * 获取城市信息，使用GPS定位获取
     * @param city CityRequest 项目
     * @param showLoading Boolean 是否显示加载器
     * @return Observable<BaseProtocol<CityBean>>
     */
    fun getCityByGps(
        city: CityRequest,
        showLoading: Boolean = false
    ): Observable<BaseProtocol<CityBean>>? {
        // showLoading is passed to RetrofitHelper.getDefault and defaults to false here;
        // getServiceCity uses the no-argument form.
        return transform(RetrofitHelper.getDefault(showLoading)
            .getAddressApi()
            .getCityByGps(city))
    }

    companion object {
        @Volatile
        private var INSTANCE: AddressRepository? = null

        fun getDefault(): AddressRepository? {
            // Double-checked locking over the volatile field creates the instance at most once,
            // even when several threads call at the same time.
            if (INSTANCE == null) {
                synchronized(AddressRepository::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = AddressRepository()
                    }
                }
            }
            return INSTANCE
        }
    }
}
