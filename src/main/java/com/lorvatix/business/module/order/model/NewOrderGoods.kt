package com.lorvatix.business.module.order.model

/**
 * One goods item of a new order: the lease type, and the price (customer price) or the quantity.
 */
class NewOrderGoods {
    var goodsId: String = ""
    var type: Int = 0
    var price: Float? = null
    var quantity: Double? = null
}
