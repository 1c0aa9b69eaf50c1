/*
 * Declares the order endpoints of the client as a Retrofit interface. Retrofit builds the
 * implementation at runtime, and each method maps to one HTTP call whose JSON reply is unwrapped
 * into a BaseProtocol holding the typed payload. Callers pass either a RequestBody they built
 * themselves or a typed request object that the Retrofit converter serializes. Each result is an
 * RxJava Observable of the whole Response, so HTTP error statuses arrive as emitted values the
 * caller must check, and only transport or parse failures reach onError. Nothing is sent until the
 * Observable is subscribed, and each new subscription sends the request again.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.module.main.bean.OrderListRequest
import com.lorvatix.business.module.main.bean.OrderListResponse
import com.lorvatix.business.module.order.model.NewOrderCreateResponse
import com.lorvatix.business.module.order.model.NewOrderRequest
import com.lorvatix.business.module.order.model.OrderAmountCalRequest
import com.lorvatix.business.module.order.model.OrderAmountCalResponse
import com.lorvatix.business.module.order.model.OrderBOffResponse
import com.lorvatix.business.module.order.model.OrderCancelConfirmRequest
import com.lorvatix.business.module.order.model.OrderDetailResponse
import com.lorvatix.business.module.order.model.OrderPriceDescRequest
import com.lorvatix.business.module.order.model.OrderPriceDescResponse
import com.lorvatix.business.module.order.model.OrderWorkTimeResponse
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.CheckEvaluateProtocol
import com.lorvatix.business.protocol.EvaluateTabListProtocol
import com.lorvatix.business.protocol.OrderDetailProtocol
import com.lorvatix.business.protocol.OrderListProtocol
import com.lorvatix.business.protocol.OrderTypeInfoProtocol
import com.lorvatix.business.protocol.StatisticDataProtocol

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Most paths begin with a slash, which Retrofit resolves from the host root and so drops any path
 * part of the base URL. getOrderTypeInfo and getOrderAmountSum have no leading slash and resolve
 * below the base path: with a base path of api/, order/typeInfo becomes api/order/typeInfo, while
 * /order/take stays order/take at the root. Every method here sends the static header token:true.
 * The two getOrderList overloads differ only in parameter type, RequestBody versus
 * OrderListRequest, and they reach different paths and decode different payloads, so the argument
 * type alone picks the endpoint. getOrderTypeInfo appends goodsId as a query parameter, so goodsId
 * 42 gives order/typeInfo?goodsId=42. The three orderId methods put the id into the path,
 * URL-encoded. getEvaluateTabList is a POST with no parameter, for which Retrofit sends an empty
 * body. getDistance decodes an Int, verifyStopTakeOrder decodes a Boolean, and the
 * BaseProtocol<Any> calls hand the caller an untyped payload.
 */
interface OrderService {

    /**
     * 获取订单列表信息
     */
    @Headers("token:true")
    @POST("/order/match/list/get")
    fun getOrderList(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<OrderListProtocol>>>

    /**
     * 获取订单详情
     */
    @Headers("token:true")
    @POST("/order/match/detail/get")
    fun getOrderDetail(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<OrderDetailProtocol>>>

    /**
     * 获取师工状态header原数据
     */
    @Headers("token:true")
    @POST("/order/match/statistics/get")
    fun getStatisticData(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<StatisticDataProtocol>>>

    /**
     * 获取配置页数据
     */
    @GET("order/typeInfo")
    @Headers("token:true")
    fun getOrderTypeInfo(@Query("goodsId") goodsId: String): Observable<Response<BaseProtocol<OrderTypeInfoProtocol>>>

    /**
     * 拿去跟派送距离
     */
    @Headers("token:true")
    @POST("/address/threshold/distance/get")
    fun getDistance(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Int>>>

    /**
     * 下单
     */
    @Headers("token:true")
    @POST("/order/take")
    fun takeOrder(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 抢单
     */
    @Headers("token:true")
    @POST("/order/rush")
    fun grabOrder(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 发送订单验证码
     */
    @Headers("token:true")
    @POST("/order/validate-code/send")
    fun getOrderCode(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 新下单
     */
    @Headers("token:true")
    @POST("/app/v1/order/b/add")
    fun newCreateOrder(@Body request: NewOrderRequest): Observable<Response<BaseProtocol<NewOrderCreateResponse>>>

    /**
     * 订单价格明细
     */
    @Headers("token:true")
    @POST("/app/v1/order/priceDesc")
    fun getOrderPriceDesc(@Body request: OrderPriceDescRequest): Observable<Response<BaseProtocol<OrderPriceDescResponse>>>

    /**
     * 取消订单
     */
    @Headers("token:true")
    @POST("/order/cancel")
    fun cancelOrder(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 确认取消订单
     */
    @Headers("token:true")
    @POST("/app/v1/order/cancel/confirm")
    fun confirmOrderCancel(@Body request: OrderCancelConfirmRequest): Observable<Response<BaseProtocol<Any>>>

    /**
     * 检查是否可以接单
     */
    @Headers("token:true")
    @POST("/order/take/stop/check")
    fun verifyStopTakeOrder(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Boolean>>>

    /**
     * 好评待评价列表tab
     */
    @POST("/comment/message/list")
    @Headers("token:true")
    fun getEvaluateTabList():Observable<Response<BaseProtocol<List<EvaluateTabListProtocol>>>>

    /**
     * 评论信息检查
     */
    @POST("/comment/info")
    @Headers("token:true")
    fun checkEvaluate(@Body requestParams: RequestBody): Observable<Response<BaseProtocol<CheckEvaluateProtocol>>>

    /**
     *师傅到达现场
     */
    @POST("/order/arrive-time/update")
    @Headers("token:true")
    fun updateArriveTime(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>


    /**
    开始服务/中途完结
     */
    @POST("/order/run")
    @Headers("token:true")
    fun startOrFinishOrder(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /**
     * 开始/暂停打卡工作时间
     */
    @POST("/order/work")
    @Headers("token:true")
    fun startOrStopWork(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>

    /*
     * 获取订单时效
     */
    @GET("/app/v1/order/workTime/{orderId}")
    @Headers("token:true")
    fun getOrderWorkTime(@Path("orderId") orderId: String): Observable<Response<BaseProtocol<OrderWorkTimeResponse>>>

    /**
     *会议创建
     */
    @POST("/conference/add")
    @Headers("token:true")
    fun createConference(@Body requestParam: RequestBody): Observable<Response<BaseProtocol<Any>>>


    /**
     * 获取新下单订单详情
     */
    @GET("/app/v1/order/b/detail/{orderId}")
    @Headers("token:true")
    fun getNewOrderDetail(@Path("orderId") orderId: String): Observable<Response<BaseProtocol<OrderDetailResponse>>>

    /**
     * 订单金额预估
     */
    @POST("app/v1/order/amountCal")
    @Headers("token:true")
    fun getOrderAmountSum(@Body request: OrderAmountCalRequest): Observable<Response<BaseProtocol<OrderAmountCalResponse>>>

    /**
     * 订单列表信息
     */
    @POST("/app/v1/order/b/list")
    @Headers("token:true")
    fun getOrderList(@Body request: OrderListRequest): Observable<Response<BaseProtocol<OrderListResponse>>>

    /**
     * 线下单详情数据
     */
    @GET("/app/v1/order/b/off/{orderId}")
    @Headers("token:true")
    fun getOffOrderDetail(@Path("orderId") orderId: String): Observable<Response<BaseProtocol<OrderBOffResponse>>>
}
