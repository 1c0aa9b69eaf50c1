/*
 * Moves a single url through a Parcel, written by writeToParcel and rebuilt by CREATOR.
 */
package com.lorvatix.business.module.installment.model

import android.os.Parcel
import android.os.Parcelable

data class ESignResponse(
    val url: String
): Parcelable{
    companion object CREATOR : Parcelable.Creator<ESignResponse> {
        override fun createFromParcel(parcel: Parcel): ESignResponse {
            return ESignResponse(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ESignResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // url is a non-null String, so the !! in createFromParcel holds for parcels written here.
        parcel.writeString(url)
    }
}
