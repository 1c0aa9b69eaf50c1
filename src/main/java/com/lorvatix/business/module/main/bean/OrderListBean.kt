/*
 * Describes one order: status code and description, expiry, amount, customer details, and a
 * write-off flag that defaults to false.
 */
package com.lorvatix.business.module.main.bean

data class OrderListBean(
    val expireTime: String,
    val expireSecond: Long,
    val fullAddress: String,
    val headUrl: String,
    val name: String,
    val orderAmount: String,
    val orderId: String,
    val orderStatus: Int,
    val orderStatusDesc: String,
    val phone: String,
    val easemobUserName: String?,
    val needWriteOff: Boolean = false
)
