/*
 * Carries two flags and a url through an Android Parcel; CREATOR rebuilds the object from the same
 * stream that writeToParcel fills.
 */
package com.lorvatix.business.module.installment.model

import android.os.Parcel
import android.os.Parcelable

data class ConditionResponse(
    val account: Boolean,
    val autonym: Boolean,
    val url: String
):Parcelable{
    companion object CREATOR : Parcelable.Creator<ConditionResponse> {
        override fun createFromParcel(parcel: Parcel): ConditionResponse {
            return ConditionResponse(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ConditionResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here (account, autonym, url) must match the read order in
        // createFromParcel; 1 and 0 stand for the booleans, and any nonzero int reads back as
        // true.
        parcel.writeInt(if (account) 1 else 0)
        parcel.writeInt(if (autonym) 1 else 0)
        parcel.writeString(url)
    }
}
