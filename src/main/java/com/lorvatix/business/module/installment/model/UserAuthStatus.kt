/*
 * Sends two flags and a url through a Parcel in the same layout that ConditionResponse uses, and
 * CREATOR reads them back.
 */
package com.lorvatix.business.module.installment.model

import android.os.Parcel
import android.os.Parcelable

data class UserAuthStatus(
    val account: Boolean,
    val autonym: Boolean,
    val url: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<UserAuthStatus> {
        override fun createFromParcel(parcel: Parcel): UserAuthStatus {
            return UserAuthStatus(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<UserAuthStatus?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each boolean becomes 1 or 0, so a read of 1 turns back into true; the three writes must
        // stay in the order that createFromParcel reads them.
        parcel.writeInt(if (account) 1 else 0)
        parcel.writeInt(if (autonym) 1 else 0)
        parcel.writeString(url)
    }
}
