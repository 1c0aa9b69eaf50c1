/*
 * Parcelable titled list of image URLs; the list's contents stay mutable.
 */
package com.lorvatix.business.protocol

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ImageInfo(
    val imgUrls: MutableList<String>,
    val title: String
) : Parcelable
