/*
 * Carries a price-description tip (show flag, title, content) as a Parcelable, so it can be passed
 * in an Intent or Bundle. The Parcel constructor reads fields in the same order that writeToParcel
 * writes them.
 */
package com.lorvatix.business.module.order.model

import android.os.Parcel
import android.os.Parcelable

data class OrderPriceDescResponse(val showTips: Boolean, val title: String, val content: String) : Parcelable {
    /**
     * Reads in write order. The int is turned back into a Boolean with != 0, and readString()!!
     * throws if a null string was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (showTips) 1 else 0)
        parcel.writeString(title)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderPriceDescResponse> {
            override fun createFromParcel(parcel: Parcel): OrderPriceDescResponse {
                return OrderPriceDescResponse(parcel)
            }

            override fun newArray(size: Int): Array<OrderPriceDescResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
