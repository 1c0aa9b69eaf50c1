/*
 * Pay-timing options, each mapped to an integer value field.
 */
package com.lorvatix.business.module.order.model

enum class PayTimeType(val value: Int) {
    /**
     * 提前支付
     */
    AHEAD(0),

    /**
     * 稍后支付
     */
    LATER(1)

}
