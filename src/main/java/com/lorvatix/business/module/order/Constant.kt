/*
 * Shared key string for passing an order id as a parameter.
 */
package com.lorvatix.business.module.order

object Constant {
    const val PARAM_ORDER_ID = "orderId"
}
