/*
 * One page of order records, together with the total record count and the page count.
 */
package com.lorvatix.business.module.main.bean

data class OrderListResponse(
    val total:Int,
    val records:List<OrderListBean>,
    val pages:Int,
)
