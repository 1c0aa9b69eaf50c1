package com.selvivex.library.utils

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import io.reactivex.Observable

/**
 * @Description:    定位助手
 */
object LocationHelper {
    /**
     * Set by init, which must run before any requestLocation call, or these lateinit reads throw.
     */
    private lateinit var context: Context
    private lateinit var mLocationOption: AMapLocationClientOption
    private lateinit var mlocationClient: AMapLocationClient

    @JvmStatic
    fun init(context: Context) {
        // The application context is held so this singleton never keeps an Activity alive.
        this.context = context.applicationContext
    }

    /**
     * Each call replaces the stored client and option, so only the latest client stays referenced
     * here. The client is destroyed once its single fix is delivered, and is returned so that a
     * caller can release it sooner.
     */
    fun requestLocation(listener: AMapLocationListener): AMapLocationClient {
        //初始化client
        val client = AMapLocationClient(context)
        mlocationClient = client
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位监听
        mlocationClient.setLocationListener { location ->
            client.onDestroy()
            listener.onLocationChanged(location)
        }
        //设置为单次定位
        mLocationOption.isOnceLocation = true
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.locationMode =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption)
        //启动定位
        mlocationClient.startLocation()
        return client
    }

    //获取经纬度
    @JvmStatic
    fun requestLocation(): Observable<AMapLocation> {
        return Observable.create {
            val client = requestLocation(object : AMapLocationListener {
                override fun onLocationChanged(location: AMapLocation?) {
                    // Emits once per callback and never completes, so subscribers see one value
                    // for a once-only fix unless they dispose.
                    it.onNext(location!!)
                }
            })
            // Disposing the subscription releases a client whose fix has not come yet.
            it.setCancellable { client.onDestroy() }
        }
    }
}
