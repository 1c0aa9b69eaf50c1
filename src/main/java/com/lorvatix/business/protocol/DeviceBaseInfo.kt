/*
 * Carries a device's basic details across an Android Parcel as seven strings and one int.
 * writeToParcel and Creator.createFromParcel must use the same order of fields, or the values
 * shift into the wrong properties.
 */
package com.lorvatix.business.protocol

import android.os.Parcel
import android.os.Parcelable

data class DeviceBaseInfo(val goodsModel: String, val name: String, val realGoodsId: String, val goodsId: String, val status: Int, val statusDesc: String, val url: String, val cityName: String): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(goodsModel)
            writeString(name)
            writeString(realGoodsId)
            writeString(goodsId)
            writeInt(status)
            writeString(statusDesc)
            writeString(url)
            writeString(cityName)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceBaseInfo> = Creator()
    }

    class Creator : Parcelable.Creator<DeviceBaseInfo> {
        override fun newArray(size: Int): Array<DeviceBaseInfo?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(`in`: Parcel): DeviceBaseInfo {
            return `in`.run {
                // Arguments are evaluated left to right, so each read lines up with the write
                // order; status is the only int, in fifth position.
                DeviceBaseInfo(readString()!!, readString()!!, readString()!!, readString()!!, readInt(), readString()!!, readString()!!, readString()!!)
            }
        }
    }
}
