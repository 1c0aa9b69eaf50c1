/*
 * Exposes the app's order endpoints as RxJava Observables, one method per call on the order API.
 * Each method builds its request in one of three ways: as a JSONObject wrapped by
 * createRequestBody, as a request bean filled with apply, or as a plain id or goods id argument.
 * It then fetches the order API from RetrofitHelper.getDefault and passes the call through
 * transform. The only state is the shared instance held in the companion, so the methods do not
 * depend on one another and can be called in any order.
 */
package com.lorvatix.business.data.repository

import com.lorvatix.business.data.createRequestBody
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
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

import org.json.JSONException
import org.json.JSONObject

class OrderRepository {

    /**
     * Both accessors return the one lazily built instance, so Kotlin and Java callers share it.
     */
    companion object {
        /** The same instance, for callers that read it as a property. */
        @get:JvmName("defaultInstance")
        val default get() = getDefault()


        /**
         * Kotlin's default lazy mode synchronizes the first access, so concurrent first calls
         * still create only one repository.
         */
        private val repository: OrderRepository by lazy { OrderRepository() }

        fun getDefault(): OrderRepository {
            return repository
        }
    }

    /**
     * Older list call returning OrderListProtocol; a positional call such as getOrderList(3)
     * always lands here, because the other overload's first parameter is a Boolean.
     */
    @Throws(JSONException::class)
    fun getOrderList(pageNum: Int): Observable<BaseProtocol<OrderListProtocol>> {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        // Page size is fixed and not exposed, so getOrderList(3) sends
        // {"pageNum":3,"pageSize":20}.
        jsonObject.put("pageSize", 20)
        return transform(RetrofitHelper.getDefault(false).getOrderApi().getOrderList(createRequestBody(jsonObject)))
    }

    /**
     * With no arguments this overload asks for page 1 with index false, no keyword and no status
     * filter. The showDialog flag only chooses the RetrofitHelper instance.
     */
    fun getOrderList(
        index:Boolean=false,
        keyword:String?=null,
        pageNum: Int=1,
        status: Int?=null,
        showDialog:Boolean=false
    ): Observable<BaseProtocol<OrderListResponse>> {
        // A null keyword or status is copied onto the bean as null; the bean, not a JSONObject, is
        // sent as the body.
        val request=OrderListRequest().apply {
            this.index=index
            this.keyword=keyword
            this.pageNum=pageNum
            this.status=status
        }
        return transform(RetrofitHelper.getDefault(showDialog).getOrderApi().getOrderList(request))
    }

    /**
     * @param orderId 订单id
     */
    @Throws(JSONException::class)
    fun getOrderDetail(orderId: String): Observable<BaseProtocol<OrderDetailProtocol>> {
        // A one-argument call getOrderDetail(id) resolves here rather than to the newer overload,
        // because Kotlin prefers the candidate that needs no default values. The showDialog
        // argument must be passed to reach getNewOrderDetail.
        val jsonObject = JSONObject()
        jsonObject.put("orderId", orderId)
        return transform(
            RetrofitHelper.getDefault().getOrderApi().getOrderDetail(createRequestBody(jsonObject))
        )
    }

    // 获取取消订单详情
    fun getOffOrderDetail(orderId: String): Observable<BaseProtocol<OrderBOffResponse>> {
        // The id goes straight to the API method instead of into a JSON body.
        return transform(
            RetrofitHelper.getDefault().getOrderApi().getOffOrderDetail(orderId)
        )
    }

    // 新获取订单详情 - 支持显示/隐藏loading
    fun getOrderDetail(orderId: String, showDialog: Boolean = true): Observable<BaseProtocol<OrderDetailResponse>> {
        return transform(
            RetrofitHelper.getDefault(showDialog).getOrderApi().getNewOrderDetail(orderId)
        )
    }

    /**
     * showDialog defaults to true here, unlike the list call, which defaults to false.
     */
    fun grabOrder(orderId: String, showDialog: Boolean = true): Observable<BaseProtocol<Any>> {
        val jsonObject = JSONObject()
        jsonObject.put("orderId", orderId)
        return transform(RetrofitHelper.getDefault(showDialog).getOrderApi().grabOrder(createRequestBody(jsonObject)))
    }


    /**
     * Sends the id in a JSON body to cancelOrder; confirmCancelOrder below sends a bean to a
     * different endpoint.
     */
    fun cancelOrder(orderId: String): Observable<BaseProtocol<Any>> {
        val jsonObject = JSONObject()
        jsonObject.put("orderId", orderId)
        return transform(
            RetrofitHelper.getDefault().getOrderApi().cancelOrder(createRequestBody(jsonObject))
        )
    }

    /**
     * Both the id and the caller's validateCode are sent unchanged in one JSON body.
     */
    fun startOrFinishOrder(orderId: String, validateCode: String): Observable<BaseProtocol<Any>> {
        val jsonObject = JSONObject()
        jsonObject.put("orderId", orderId)
        jsonObject.put("validateCode", validateCode)
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .startOrFinishOrder(createRequestBody(jsonObject))
        )
    }

    /**
     * type defaults to 0, so startOrStopWork("a") sends {"orderId":"a","type":0}.
     */
    fun startOrStopWork(orderId:String,type:Int=0 , operationType :Int?=null): Observable<BaseProtocol<Any>> {
        val jsonObject = JSONObject()
        jsonObject.put("orderId", orderId)
        jsonObject.put("type", type)
        // A null operationType leaves the key out entirely instead of sending null; passing 2 adds
        // "operationType":2.
        operationType?.let {
            jsonObject.put("operationType", it)
        }
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .startOrStopWork(createRequestBody(jsonObject))
        )
    }

    /**
     * The caller's status is sent under the key takeOrderStatus.
     */
    fun takeOrder(status: Int): Observable<BaseProtocol<Any>> {
        val jsonObject = JSONObject()
        jsonObject.put("takeOrderStatus", status)
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .takeOrder(createRequestBody(jsonObject))
        )
    }

    fun getStatisticData(): Observable<BaseProtocol<StatisticDataProtocol>> {
        // An empty JSON object is still sent as the body.
        val jsonObject = JSONObject()
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .getStatisticData(createRequestBody(jsonObject))
        )
    }

    fun getDistance(): Observable<BaseProtocol<Int>> {
        // The body is empty here as well; the reply carries an Int.
        val jsonObject = JSONObject()
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .getDistance(createRequestBody(jsonObject))
        )
    }

    /**
     * Posts an empty body to verifyStopTakeOrder and receives a Boolean.
     */
    fun verifyStopOrder(): Observable<BaseProtocol<Boolean>> {
        val jsonObject = JSONObject()
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .verifyStopTakeOrder(createRequestBody(jsonObject))
        )
    }

    fun getOrderCode(orderId: String): Observable<BaseProtocol<Any>> {
        val jsonObject = JSONObject()
        jsonObject.put("orderId", orderId)
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .getOrderCode(createRequestBody(jsonObject))
        )

    }

    /**
     * All three strings are put into the JSON body exactly as given.
     */
    fun createConference(
        orderId: String,
        conferenceId: String,
        password: String
    ): Observable<BaseProtocol<Any>> {
        val jsonObject = JSONObject()
        jsonObject.put("orderId", orderId)
        jsonObject.put("conferenceId", conferenceId)
        jsonObject.put("password", password)
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .createConference(createRequestBody(jsonObject))
        )
    }

    /**
     * Passes false to RetrofitHelper.getDefault, like the older list call.
     */
    @Throws(JSONException::class)
    fun updateArriveTime(orderId: String): Observable<BaseProtocol<Any>> {
        val jsonObject = JSONObject()
        jsonObject.put("orderId", orderId)
        return transform(
            RetrofitHelper.getDefault(false).getOrderApi()
                .updateArriveTime(createRequestBody(jsonObject))
        )
    }

    @Throws(JSONException::class)
    fun checkEvaluate(orderId: String): Observable<BaseProtocol<CheckEvaluateProtocol>> {
        val jsonObject = JSONObject()
        jsonObject.put("orderId", orderId)
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .checkEvaluate(createRequestBody(jsonObject))
        )
    }

    /**
     * Takes no request data; the reply is a list of tabs.
     */
    fun getEvaluateTabList(): Observable<BaseProtocol<List<EvaluateTabListProtocol>>> {
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .getEvaluateTabList()
        )
    }

    /**
     * confirmOrderCancel takes a bean holding only the order id.
     */
    fun confirmCancelOrder(orderId: String): Observable<BaseProtocol<Any>> {
        val request = OrderCancelConfirmRequest().apply {
            this.orderId = orderId
        }
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .confirmOrderCancel(request)
        )
    }

    //获取订单下单要用到的工种信息
    fun getOrderTypeInfo(showLoading:Boolean=true,goodsId:String): Observable<BaseProtocol<OrderTypeInfoProtocol>> {
        // showLoading has a default but comes before goodsId, which has none. Callers must
        // therefore name goodsId, as in getOrderTypeInfo(goodsId = "g"), or pass both values.
        return transform(
            RetrofitHelper.getDefault(showLoading).getOrderApi()
                .getOrderTypeInfo(goodsId)
        )
    }

    //获取订单合计金额
    fun getOrderAmountSum(request: OrderAmountCalRequest): Observable<BaseProtocol<OrderAmountCalResponse>> {
        // Passes false to RetrofitHelper.getDefault; the caller's bean is sent as it is.
        return transform(
            RetrofitHelper.getDefault(false).getOrderApi()
                .getOrderAmountSum(request)
        )
    }
    
    //单价和时间的描述
    fun getOrderPriceDesc(goodsId:String,type: Int): Observable<BaseProtocol<OrderPriceDescResponse>> {
        // goodsId and type are copied onto the bean, which is sent as the body.
        val request = OrderPriceDescRequest().apply {
            this.goodsId = goodsId
            this.type=type
        }
        return transform(RetrofitHelper.getDefault().getOrderApi()
            .getOrderPriceDesc(request))
    }

    // 提交创建新订单
    fun newCreateOrder(order: NewOrderRequest): Observable<BaseProtocol<NewOrderCreateResponse>> {
        // The caller builds the whole order bean, and it is forwarded unchanged.
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .newCreateOrder(order)
        )
    }

    // 获取订单已计时时间
    fun getOrderWorkTime(orderId: String): Observable<BaseProtocol<OrderWorkTimeResponse>> {
        // The id is passed straight to the API method, as in getOffOrderDetail.
        return transform(
            RetrofitHelper.getDefault().getOrderApi()
                .getOrderWorkTime(orderId)
        )
    }

}
