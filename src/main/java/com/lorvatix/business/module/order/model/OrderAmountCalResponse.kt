/*
 * Immutable order amount result with four string fields; @Parcelize generates the Parcelable code
 * so it can travel in an Intent or Bundle.
 */
package com.lorvatix.business.module.order.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderAmountCalResponse(
    val actualAmount: String,//实际支出
    val couponGainId: String,//优惠券ID
    val discountAmount: String,//优惠券优惠金
    val shippingFee: String//运费
) : Parcelable
