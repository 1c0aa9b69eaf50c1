/*
 * Mutable holder for goods items and a phone number used in an order amount calculation; both
 * start as null until set.
 */
package com.lorvatix.business.module.order.model

class OrderAmountCalRequest {
    var items: List<GoodsAmountBean>? = null

    //手机号码
    var phone: String? = null
}
