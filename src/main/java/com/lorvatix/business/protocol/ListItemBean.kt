/*
 * Parcelable title and value pair carrying an integer style code.
 */
package com.lorvatix.business.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ListItemBean(
    val title: String,
    val value: String,
    val style: Int
): Parcelable
