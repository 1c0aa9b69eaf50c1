/*
 * Holds one page of orders: current index, page count and records.
 */
package com.lorvatix.business.module.order.model

data class OrderListResponse(
    val current: Int,
    val pages: Int,
    val records: List<Order>

)
