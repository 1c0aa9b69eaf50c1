/*
 * Request body naming a goods item and an integer type code.
 */
package com.lorvatix.business.module.order.model

class OrderPriceDescRequest {
    var goodsId: String = ""
    var type: Int = 0
}
