/*
 * Parcelable snapshot of an order's work timer: elapsed hours, minutes and seconds, a total in
 * seconds, an amount, and whether timing is running. Fields are written and read in one fixed
 * sequence, so the constructor and writeToParcel must change together.
 */
package com.lorvatix.business.module.order.model

import android.os.Parcel
import android.os.Parcelable

data class OrderWorkTimeResponse(
    val orderId: String,        // 订单id
    val hour: Long,
    val minute: Long,
    val second: Long,
    val totalSecond: Long,
    val amount: Double,
    val timing: Boolean         // 开始计时
) : Parcelable {
    /**
     * The timing flag comes back from an int, where 1 becomes true and 0 becomes false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readDouble(),
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(orderId)
            writeLong(hour)
            writeLong(minute)
            writeLong(second)
            writeLong(totalSecond)
            writeDouble(amount)
            writeInt(if (timing) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderWorkTimeResponse> {
        override fun createFromParcel(parcel: Parcel): OrderWorkTimeResponse {
            return OrderWorkTimeResponse(parcel)
        }

        override fun newArray(size: Int): Array<OrderWorkTimeResponse?> {
            return arrayOfNulls(size)
        }
    }
}
