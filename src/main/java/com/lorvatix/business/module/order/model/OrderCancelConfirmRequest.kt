/*
 * Mutable request carrying the single order ID for confirming an order cancellation.
 */
package com.lorvatix.business.module.order.model

class OrderCancelConfirmRequest {
    var orderId: String = ""
}
