/*
 * Device calls share one pattern: build a JSON body, call the device API from RetrofitHelper, and
 * pass the Retrofit response through transform. Each method returns an Observable of the parsed
 * BaseProtocol, which fails with BusinessException or InvalidLoginException when the business code
 * is not zero. Only myDevice lets the caller choose whether the loader shows; the others call
 * RetrofitHelper.getDefault() with no argument. getDeviceTypeList sends nothing, while
 * getDeviceDetailInfo and getCreateOrderDeviceInfo pass their id straight to the API. Instances
 * come from getDefault or the default property.
 */
package com.lorvatix.business.data.repository

import com.lorvatix.business.data.createRequestBody
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.module.order.model.GoodsBean
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.DeviceInfo
import com.lorvatix.business.protocol.DeviceListResponse
import com.lorvatix.business.protocol.DevicePictureProtocol
import com.lorvatix.business.protocol.DeviceTypeCategory
import com.lorvatix.business.protocol.DeviceTypeNew
import com.lorvatix.business.protocol.MyDeviceProtocol
import com.lorvatix.business.protocol.req.CityCode
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * describe: 设备相关的接口统一管理的仓库
 */
class DeviceRepository {
    /**
     * 获取用户绑定的设备列表
     * @param isShowLoading Boolean 是否显示加载器
     * @return Observable<BaseProtocol<MyDeviceProtocol>>
     */
    fun myDevice(isShowLoading: Boolean): Observable<BaseProtocol<MyDeviceProtocol>>? {
        // The body is an empty string, not an empty JSON object, because createRequestBody(String)
        // sends the text unchanged.
        return transform(RetrofitHelper.getDefault(isShowLoading).getDeviceApi().myDevice(createRequestBody("")))
    }

    /**
     * 删除已绑定的设备
     * @param deviceId String  设备id
     * @return Observable<BaseProtocol<Any>>
     */
    fun deleteDevice(deviceId: String?): Observable<BaseProtocol<Any>>? {
        val params = JSONObject()
        // JSONObject.put with a null value removes the key, so a null deviceId sends "{}".
        params.put("realGoodsId", deviceId)
        return transform(RetrofitHelper.getDefault().getDeviceApi().deleteDevice(createRequestBody(params)))
    }

    /**
     * 按设备分类和城市获取设备描述
     * @param cid  设备分类ID
     * @param cityCode  用户所在城市
     * @return Observable<BaseProtocol<List<DeviceTypeNew>>>
     */
    @Throws(JSONException::class)
    fun getDeviceInfo(cid: String, cityCode: String): Observable<BaseProtocol<List<DeviceTypeNew>>>? {
        val params = JSONObject()
        params.put("cid", cid)
        params.put("cityCode", cityCode)
        return transform(RetrofitHelper.getDefault().getDeviceApi().getDeviceInfo(createRequestBody(params)))
    }

    /**
     * 获取城市区域编号
     * @param lat Double
     * @param lng Double
     * @return Observable<BaseProtocol<CityCode>>
     */
    @Throws(JSONException::class)
    fun getCityCode(lat:Double,lng:Double): Observable<BaseProtocol<CityCode>>? {
        val params = JSONObject()
        // put(String, double) throws JSONException for NaN or infinite values. For example, lat =
        // Double.NaN fails here before any request is made.
        params.put("lat", lat)
        params.put("lng", lng)
        return transform(RetrofitHelper.getDefault().getDeviceApi().getCityCode(createRequestBody(params)))
    }

    /**
     * 获取设备大类
     * @return Observable<BaseProtocol<List<DeviceTypeCategory>>>
     */
    fun getDeviceTypeList(): Observable<BaseProtocol<List<DeviceTypeCategory>>>? {
        return transform(RetrofitHelper.getDefault().getDeviceApi().getDeviceTypeList())
    }

    /**
     * 绑定设备，上传的参数中包含设备图片的地址
     * @param goodsId String
     * @param remark String
     * @param lat String
     * @param lng String
     * @param map Map 模板明细id对应的图片地址
     * @return Observable<BaseProtocol<Any>>
     */
    @Throws(JSONException::class)
    fun addDevice(
        goodsId: String,
        remark: String,
        lat: String,
        lng: String,
        map: Map<String, List<String>>
    ): Observable<BaseProtocol<Any>>? {
        val array = JSONArray()
        // Each map entry becomes one deviceTemplates element in the map's iteration order. For
        // example, "t1" to ["a.jpg", "b.jpg"] yields
        // {"templateDetailId":"t1","imgUrls":["a.jpg","b.jpg"]}, and an empty map sends an empty
        // array.
        for ((key, value) in map) {
            val item = JSONObject()
            item.put("templateDetailId", key)
            item.put("imgUrls", JSONArray(value.toTypedArray()))
            array.put(item)
        }

        val params = JSONObject()
        params.put("goodsId", goodsId)
        params.put("remark", remark)
        // lat and lng are Strings here, so they go out as JSON strings, while getCityCode sends
        // them as numbers.
        params.put("lat", lat)
        params.put("lng", lng)
        params.put("deviceTemplates", array)

        return transform(RetrofitHelper.getDefault().getDeviceApi().addDevice(createRequestBody(params)))
    }

    /**
     * 获取设备上传图片的模板
     * @param goodsId String
     * @return Observable<BaseProtocol<List<DevicePictureProtocol>>>
     */
    fun getPictureModel(goodsId: String): Observable<BaseProtocol<List<DevicePictureProtocol>>>? {
        val json = JSONObject()
        json.put("goodsId", goodsId)
        return transform(RetrofitHelper.getDefault().getDeviceApi().getPicture(createRequestBody(json)))
    }

    /**
     * 照片库的设备列表
     * @param pageNum Int  当前页码
     * @param type Int    列表类型，默认1
     * @param pageSize Int  每页显示多少，默认10
     * @return Observable<BaseProtocol<DeviceListResponse>>
     */
    fun getDeviceList(pageNum: Int, type: Int = 1, pageSize: Int = 10): Observable<BaseProtocol<DeviceListResponse>>? {
        val json = JSONObject()
        // With the defaults, getDeviceList(2) sends pageNum 2, pageSize 10 and type 1.
        json.put("pageNum", pageNum)
        json.put("pageSize", pageSize)
        json.put("type", type)
        return transform(RetrofitHelper.getDefault().getDeviceApi().getDeviceList(createRequestBody(json)))
    }

    /**
     * 获取设备详情
     * @param realGoodsId String
     * @return Observable<BaseProtocol<DeviceInfo>>
     */
    fun getDeviceDetailInfo(realGoodsId: String): Observable<BaseProtocol<DeviceInfo>>? {
        return transform(RetrofitHelper.getDefault().getDeviceApi().getDeviceDetailInfo(realGoodsId))
    }

    /**
     * 获取创建订单页面对应的设备信息
     * @param goodsId String
     * @return Observable<BaseProtocol<GoodsBean>>
     */
    fun getCreateOrderDeviceInfo(goodsId: String): Observable<BaseProtocol<GoodsBean>>? {
        return transform(RetrofitHelper.getDefault().getDeviceApi().getCreateOrderGoodsInfo(goodsId))
    }

    companion object {
        /** The same instance, for callers that read it as a property. */
        @get:JvmName("defaultInstance")
        val default get() = getDefault()

        private var INSTANCE:DeviceRepository? = null
        fun getDefault():DeviceRepository?{
            // Checked once without the lock and again inside it, so a single instance is created
            // on first use and reused afterwards.
            if (INSTANCE == null) {
                synchronized(DeviceRepository::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = DeviceRepository()
                    }
                }
            }
            return INSTANCE
        }
    }
}
