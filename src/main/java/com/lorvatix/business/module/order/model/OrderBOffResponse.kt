package com.lorvatix.business.module.order.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelable so it can pass between screens; every field is non-null, so each must be present.
 */
@Parcelize
data class OrderBOffResponse(
    val orderId: String,//订单Id
    val realName: String,//用户真实姓名
    val phone: String,//手机号码
    val easemobUserName: String,//环信账号
    val startTime: String,//任务开始时间
    val endTime: String,//任务结束时间
    val timeDesc: String,//时间描述
    val orderAmount: String,//总金额
    val incomeAmount: String,//收入金额
    val refundAmount: String,//退款金额
    val headUrl: String//头像url
) : Parcelable
