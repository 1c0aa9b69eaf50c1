/*
 * Carries order-type settings (preset prices, a post-payment flag, per-type tips and a service
 * phone) and makes them Parcelable so Android can pass them between components. writeToParcel and
 * Creator.createFromParcel must keep the same field order: each list goes as its size followed by
 * its items, the flag as an int, and the phone string last. Each tip's parceling is delegated to
 * OrderTypeTip, so its format is nested inside this one.
 */
package com.lorvatix.business.protocol

import android.os.Parcel
import android.os.Parcelable

data class OrderTypeInfoProtocol(
    val presetPrice: List<Float>,
    val postPayment: Boolean,
    val type: List<OrderTypeTip>,
    val serviceTel: String
): Parcelable {
    /**
     * Linear search that returns the first tip whose value equals orderType, or null; e.g. tip
     * values [0, 2] with orderType 1 give null.
     */
    fun getOrderTypeTip(orderType: Int): OrderTypeTip? {
        for (item in type) {
            if (item.value == orderType) {
                return item
            }
        }
        return null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(presetPrice.size)
        presetPrice.forEach { parcel.writeFloat(it) }
        parcel.writeInt(if (postPayment) 1 else 0)
        parcel.writeInt(type.size)
        type.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(serviceTel)
    }

    class Creator: Parcelable.Creator<OrderTypeInfoProtocol> {
        override fun createFromParcel(parcel: Parcel): OrderTypeInfoProtocol {
            val presetPriceSize = parcel.readInt()
            val presetPriceArray = ArrayList<Float>(presetPriceSize)
            // Counting down from the size only repeats the read that many times; size 0 reads
            // nothing.
            for (index in presetPriceSize downTo 1) {
                presetPriceArray.add(parcel.readFloat())
            }
            val isPostPayment = parcel.readInt() != 0
            val typeSize = parcel.readInt()
            val typeTips = ArrayList<OrderTypeTip>(typeSize)
            for (index in typeSize downTo 1) {
                typeTips.add(OrderTypeTip.CREATOR.createFromParcel(parcel))
            }
            // The !! throws if the parcel held a null string.
            val serviceTel = parcel.readString()!!
            return OrderTypeInfoProtocol(
                presetPriceArray, isPostPayment, typeTips, serviceTel
            )
        }

        override fun newArray(size: Int): Array<OrderTypeInfoProtocol?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        val TYPE_TIME_LEASE = 0
        val TYPE_MACHINE_TEAM = 1
        val TYPE_CUSTOMER = 2
        val TYPE_MONTH_LEASE = 3

        @JvmField
        val CREATOR: Parcelable.Creator<OrderTypeInfoProtocol> = Creator()
    }
}
