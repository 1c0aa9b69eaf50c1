package com.lorvatix.business.module.order.model

/**
 * Request body of b/add: the lease dates ("yyyy-MM-dd"), pay time (0 ahead, 1 later), the goods,
 * the project's location and the customer's phone.
 */
class NewOrderRequest {
    var startDate: String? = null
    var endDate: String? = null
    var payType: Int = 0
    var goods: MutableList<NewOrderGoods>? = null
    var remark: String? = null
    var lat: String? = null
    var lng: String? = null
    var userPhone: String? = null
    var couponGainId: String? = null
}
