/*
 * Carries a project's name, address, region and coordinates as eight non-null strings between
 * Android components through Parcelable. writeToParcel and CREATOR.createFromParcel must use the
 * same field order, because the parcel stores values by position only.
 */
package com.hyphenate.easeui.protocol

import android.os.Parcel
import android.os.Parcelable

data class EaseCommonAddressProtocol(
    val projectId: String,
    val projectName: String,
    val fullAddress: String,
    val province: String,
    val city: String,
    val area: String,
    val longitude: String,
    val latitude: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in constructor order. Any reorder here must be repeated in
     * createFromParcel, or values are read into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(projectId)
        parcel.writeString(projectName)
        parcel.writeString(fullAddress)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(area)
        parcel.writeString(longitude)
        parcel.writeString(latitude)

    }

    companion object CREATOR : Parcelable.Creator<EaseCommonAddressProtocol> {
        override fun createFromParcel(parcel: Parcel): EaseCommonAddressProtocol {
            // Reads the strings back in the order they were written. Each !! throws
            // NullPointerException if that slot holds null.
            return EaseCommonAddressProtocol(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<EaseCommonAddressProtocol?> {
            return arrayOfNulls(size)
        }
    }
}
