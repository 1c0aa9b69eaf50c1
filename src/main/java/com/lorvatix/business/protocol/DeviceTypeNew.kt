/*
 * Parcelable device goods record; callers may omit the two parent fields, which then default to
 * empty strings.
 */
package com.lorvatix.business.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DeviceTypeNew(
    var attrs: List<String>,
    var goodsId: String,
    var goodsImgUrl: String,
    var goodsModel: String,
    var parentCategoryId: String = "",
    var parentName: String = ""
) : Parcelable
