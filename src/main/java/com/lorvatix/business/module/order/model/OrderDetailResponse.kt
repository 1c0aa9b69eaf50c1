/*
 * Holds one order's details as an immutable value that can travel between Android components in a
 * Parcel, with money amounts and times kept as strings and status, cancel and pay types as
 * integers.
 */
package com.lorvatix.business.module.order.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OrderDetailResponse(
    val orderId: String,
    val expireSecond: Long,
    val easemobUserName: String,
    val phone: String,
    val cancelTime: String,
    val completedTime: String?,
    val cancelType: Int,
    val createTime: String,
    val discountAmount: String,
    val expireTime: String,
    val fee: String,
    val fullAddress: String,
    val goods: List<GoodsBean>,
    val headUrl: String,
    val name: String,
    val orderAmount: String,
    val orderStatus: Int,
    val orderStatusDesc: String,
    val orderStatusFullDesc: String,
    val paid: Boolean,
    val paidTime: String?,
    val payType: Int,
    val remark: String?,
    val rentEndDate: String,
    val rentStartDate: String,
    val transportFee: String,
    val usedAmount: String,
    val receiverId: String?,
    val cityCode: String?,
    val cancelConfirm: Boolean  = false,
    val workHours : String?,
) : Parcelable
