package com.lorvatix.business.module.order.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One goods item of an order, or the goods an order is created for: its picture, attribute texts
 * and price descriptions as the server words them.
 */
@Parcelize
data class GoodsBean(
    val goodsId: String?,
    val goodsImgUrl: String?,
    val attrs: List<String>,
    val priceDesc: String?,
    val spanPriceDesc: String?,
    val monthPriceDesc: String?,
    val quantityDesc: String?,
) : Parcelable
