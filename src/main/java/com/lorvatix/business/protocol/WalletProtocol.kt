/*
 * Wallet summary holding amount, income and withdrawn amount as strings, made parcelable by
 * writing the three fields in declaration order.
 */
package com.lorvatix.business.protocol

import android.os.Parcel
import android.os.Parcelable

data class WalletProtocol(val amount: String, val income: String, val withdrawAmount: String) : Parcelable {
    /**
     * Reads must follow the write order amount, income, withdrawAmount; a null string read fails
     * the !! check with NullPointerException.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(amount)
            writeString(income)
            writeString(withdrawAmount)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WalletProtocol> = object : Parcelable.Creator<WalletProtocol> {
            override fun createFromParcel(source: Parcel): WalletProtocol = WalletProtocol(source)
            override fun newArray(size: Int): Array<WalletProtocol?> = arrayOfNulls(size)
        }
    }
}
