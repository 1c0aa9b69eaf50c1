package com.lorvatix.business.module.order.model

/**
 * One item of the amount calculation: the goods, its quantity (hours, days or units) and the
 * lease type it is priced by.
 */
class GoodsAmountBean {
    var goodsId: String = ""
    var quantity: Float = 0f
    var type: Int = 0
}
