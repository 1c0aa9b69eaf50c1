package com.lorvatix.business.protocol

/**
 * 支付结果回调
 */
data class PayResultProtocol(
    val orderId: String,
    val orderStatus: Int
) {
}
