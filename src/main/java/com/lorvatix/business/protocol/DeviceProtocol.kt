/*
 * Moves a list of devices between Android components by flattening it into a Parcel and rebuilding
 * it. The outer writer stores the device count. Each Device then writes seven strings, a presence
 * flag for its attribute list and, when present, the list size and each DeviceAttr. The Parcel
 * constructors read these values back in the same order, because the Parcel cursor is the only
 * state the writer and reader share.
 */
package com.lorvatix.business.protocol

import android.os.Parcel
import android.os.Parcelable
import com.contrarywind.interfaces.IPickerViewData

data class DeviceProtocol(
    val goodsList: List<Device>
) : Parcelable {

    data class Device(
        val id: String,
        val goodsId: String,
        val goodsImgUrl: String,
        val goodsModel: String,
        val secondCategoryName: String,
        val categoryPath: String,
        val parentCategoryId: String,
        val attrList: List<DeviceAttr>?
    ) : Parcelable, IPickerViewData {
        /**
         * Reads the fields in the order writeToParcel writes them, and the non-null assertions
         * throw if any of the seven strings was written as null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            // a leading flag of 0 marks a null attribute list
            if (parcel.readInt() != 0) {
                // For example, two attributes arrive as 1, 2, then two DeviceAttr records, while
                // an empty list arrives as 1, 0 and comes back empty rather than null.
                parcel.readInt().let { size ->
                    ArrayList<DeviceAttr>(size).apply {
                        repeat(size) { add(DeviceAttr.CREATOR.createFromParcel(parcel)) }
                    }
                }
            } else {
                null
            }
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(goodsId)
            parcel.writeString(goodsImgUrl)
            parcel.writeString(goodsModel)
            parcel.writeString(secondCategoryName)
            parcel.writeString(categoryPath)
            parcel.writeString(parentCategoryId)
            // The 1/0 flag lets the reader tell a null list from an empty one.
            if (attrList != null) {
                parcel.writeInt(1)
                parcel.writeInt(attrList.size)
                for (attr in attrList) {
                    attr.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Device> {
            override fun createFromParcel(parcel: Parcel): Device {
                return Device(parcel)
            }

            override fun newArray(size: Int): Array<Device?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * The picker shows each device by its model text.
         */
        override fun getPickerViewText(): String {
            return this.goodsModel
        }
    }

    /**
     * Reads the count written by writeToParcel, then exactly that many Device records.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { size ->
            ArrayList<Device>(size).apply {
                repeat(size) { add(Device.createFromParcel(parcel)) }
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(goodsList.size)
        for (device in goodsList) {
            device.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceProtocol> {
        override fun createFromParcel(parcel: Parcel): DeviceProtocol {
            return DeviceProtocol(parcel)
        }

        override fun newArray(size: Int): Array<DeviceProtocol?> {
            return arrayOfNulls(size)
        }
    }
}
