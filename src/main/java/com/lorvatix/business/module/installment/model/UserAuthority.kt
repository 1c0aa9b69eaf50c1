/*
 * Passes a show flag and an integer userSource through a Parcel, with CREATOR reading the fields
 * back in their write order.
 */
package com.lorvatix.business.module.installment.model

import android.os.Parcel
import android.os.Parcelable

data class UserAuthority(
    val show: Boolean,
    val userSource: Int
):Parcelable{
    companion object CREATOR : Parcelable.Creator<UserAuthority> {
        override fun createFromParcel(parcel: Parcel): UserAuthority {
            return UserAuthority(
                parcel.readInt() != 0,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<UserAuthority?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // show goes out as 1 or 0 before userSource; createFromParcel treats any nonzero int as
        // true.
        parcel.writeInt(if (show) 1 else 0)
        parcel.writeInt(userSource)
    }
}
