/*
 * Carries a list of wallet records across a Parcel by writing the record count, then each record's
 * own fields inline, and rebuilds the list in the same order through the record creator.
 */
package com.lorvatix.business.protocol

import android.os.Parcel
import android.os.Parcelable

data class WalletListProtocol(val records: List<WalletListRecord>) : Parcelable {
    constructor(source: Parcel) : this(
        ArrayList<WalletListRecord>().apply {
            // Size prefix followed by each record
            for (i in 1..source.readInt()) {
                // Records are read through WalletListRecord.CREATOR directly because writeToParcel
                // writes no class marker before each one; a count of zero makes the range 1..0
                // empty, so the list stays empty.
                add(WalletListRecord.CREATOR.createFromParcel(source))
            }
        }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeInt(this@WalletListProtocol.records.size)
        this@WalletListProtocol.records.forEach {
            it.writeToParcel(dest, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WalletListProtocol> = object : Parcelable.Creator<WalletListProtocol> {
            override fun createFromParcel(source: Parcel): WalletListProtocol = WalletListProtocol(source)
            override fun newArray(size: Int): Array<WalletListProtocol?> = arrayOfNulls(size)
        }
    }
}
