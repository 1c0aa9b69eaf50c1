/*
 * Carries one device's goods, status, price, template-image and quantity data across Android
 * Parcel boundaries. A Parcel is read by position, so writeToParcel and the Parcel constructor
 * must keep the same field order. CREATOR sends unmarshalling to that constructor.
 */
package com.lorvatix.business.protocol

import android.os.Parcel
import android.os.Parcelable

data class DeviceInfo(
    val realGoodsId: String,
    val goodsModel: String,
    val brand: String,
    val name: String,
    val status: Int,
    val statusDesc: String,
    val url: String,
    val templates: List<ImageInfo>,
    val attrs: List<String>,
    val priceDesc: String,
    val spanPriceDesc: String,
    val monthPriceDesc: String,
    val valuationMethod: Int = 0,//单据评估方式
    /**
     * 数量
     */
    val quantity: Int?,
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; one mismatch shifts every later
     * read onto the wrong value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().let { count ->
            ArrayList<ImageInfo>(count).also { list ->
                repeat(count) {
                    // Each template is rebuilt through ImageInfo's static CREATOR field, looked up
                    // by reflection, and this loop runs as many times as the count written before
                    // the templates.
                    list.add((ImageInfo::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(parcel) as ImageInfo)
                }
            }
        },
        parcel.createStringArrayList()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.run {
            // A flag int comes first: nonzero means a value follows, zero means null. For example,
            // the ints 1,5 give quantity 5, and a single 0 gives null.
            if (readInt() != 0) readInt()
            else null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(realGoodsId)
        parcel.writeString(goodsModel)
        parcel.writeString(brand)
        parcel.writeString(name)
        parcel.writeInt(status)
        parcel.writeString(statusDesc)
        parcel.writeString(url)
        // This count prefix tells the constructor how many ImageInfo entries to read back.
        parcel.writeInt(templates.size)
        templates.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeStringList(attrs)
        parcel.writeString(priceDesc)
        parcel.writeString(spanPriceDesc)
        parcel.writeString(monthPriceDesc)
        parcel.writeInt(valuationMethod)
        // A null quantity takes one int (0), while a present value takes two ints (1, then the
        // value).
        quantity?.let {
            parcel.writeInt(1)//0表示为null
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceInfo {
            return DeviceInfo(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
