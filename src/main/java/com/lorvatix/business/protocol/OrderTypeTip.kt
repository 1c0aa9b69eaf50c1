/*
 * Describes one order type by its int value plus description, title and content text. It parcels
 * them as an int followed by three strings in that order, which Creator reads back the same way.
 */
package com.lorvatix.business.protocol

import android.os.Parcel
import android.os.Parcelable

data class OrderTypeTip(
    val value: Int,
    val desc: String,
    val title: String,
    val content: String
) : Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(value)
            writeString(desc)
            writeString(title)
            writeString(content)
        }
    }

    class Creator : Parcelable.Creator<OrderTypeTip> {

        override fun createFromParcel(source: Parcel): OrderTypeTip {
            // Arguments are read in write order; each !! throws if that string was written as
            // null.
            return OrderTypeTip(source.readInt(), source.readString()!!, source.readString()!!, source.readString()!!)
        }

        override fun newArray(size: Int): Array<OrderTypeTip?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderTypeTip> = Creator()
    }
}
