/*
 * One wallet entry, parcelled as three strings and then the type, in the same order the Parcel
 * constructor reads them back; type is compared against TYPE_INCOME and TYPE_WITHDRAW.
 */
package com.lorvatix.business.protocol

import android.os.Parcel
import android.os.Parcelable

data class WalletListRecord(val amount: String, val createTime: String, val title: String, val type: Int)
    : Parcelable {
    /**
     * Each readString result is forced non-null with !!, so a parcel holding a null string throws
     * NullPointerException here.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(amount)
            writeString(createTime)
            writeString(title)
            writeInt(type)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WalletListRecord> = object : Parcelable.Creator<WalletListRecord> {
            override fun createFromParcel(source: Parcel): WalletListRecord = WalletListRecord(source)
            override fun newArray(size: Int): Array<WalletListRecord?> = arrayOfNulls(size)
        }

        const val TYPE_INCOME = 1

        const val TYPE_WITHDRAW = 2
    }
}
