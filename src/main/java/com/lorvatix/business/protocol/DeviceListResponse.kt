/*
 * Parcelable page of device records with the current page number and the total page count.
 * writeToParcel writes a record count, then each DeviceBaseInfo, then current and pages, and
 * CREATOR reads them back in that same order.
 */
package com.lorvatix.business.protocol

import android.os.Parcel
import android.os.Parcelable

data class DeviceListResponse(val records: List<DeviceBaseInfo>, val current: Int, val pages: Int) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(records.size)
        records.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(current)
        parcel.writeInt(pages)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceListResponse> {
        override fun createFromParcel(parcel: Parcel): DeviceListResponse {
            return DeviceListResponse(
                parcel.readInt().let { count ->
                    ArrayList<DeviceBaseInfo>(count).apply {
                        repeat(count) {
                            add(DeviceBaseInfo.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DeviceListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
