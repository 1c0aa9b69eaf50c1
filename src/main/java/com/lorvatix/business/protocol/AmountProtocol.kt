/*
 * Carries an order's price figures as strings: market, discount, actual and shipping amounts, each
 * with a Str field beside it, plus a formula and a coupon gain id.
 */
package com.lorvatix.business.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AmountProtocol(val marketAmount: String,
                          val marketAmountStr: String,
                          val discountAmount: String,
                          val discountAmountStr: String,
                          val actualAmount: String,
                          val actualAmountStr: String,
                          val formula: String,
                          val couponGainId: String,
                          val shippingFee: String,
                          val shippingFeeStr: String) : Parcelable
