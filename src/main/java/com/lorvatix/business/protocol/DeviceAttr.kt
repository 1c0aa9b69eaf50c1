/*
 * Moves a device attribute and its optional list of values into an Android Parcel and rebuilds it
 * on the other side. The write and read sides must match field for field: three strings, two ints,
 * then a presence flag. When the flag is set, a count and each nested AttrValue follow, written by
 * that value's own writeToParcel and read back through its CREATOR.
 */
package com.lorvatix.business.protocol

import android.os.Parcel
import android.os.Parcelable

/**
 * A null attrValueList and an empty one survive the round trip as different values. Null writes
 * flag 0, while empty writes flag 1 and count 0.
 */
data class DeviceAttr(val attrId: String, val attrTitle: String, val attrUnit: String, val minValue: Int, val maxValue: Int, var attrValueList: MutableList<AttrValue>?): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(attrId)
            writeString(attrTitle)
            writeString(attrUnit)
            writeInt(minValue)
            writeInt(maxValue)
            // Presence flag, then the item count and the items
            if (attrValueList != null) {
                writeInt(1)
                writeInt(attrValueList!!.size)
                // Items are written back to back with no per-item marker, so the reader depends on
                // the count to know where the list ends.
                attrValueList!!.forEach { value -> value.writeToParcel(parcel, 0) }
            } else {
                writeInt(0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceAttr> = Creator()
    }

    class Creator : Parcelable.Creator<DeviceAttr> {
        override fun newArray(size: Int): Array<DeviceAttr?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(`in`: Parcel): DeviceAttr {
            return `in`.run {
                // The !! holds for parcels made by writeToParcel, which writes only non-null
                // String properties; a null string here would throw.
                val id = readString()!!
                val title = readString()!!
                val unit = readString()!!
                val min = readInt()
                val max = readInt()
                var list: ArrayList<AttrValue>? = null
                // Any nonzero flag means a list follows. For example, flag 1 then count 2 yields
                // an ArrayList of two AttrValue records read in sequence.
                if (readInt() != 0) {
                    val n = readInt()
                    list = ArrayList<AttrValue>(n).apply {
                        // The loop runs n times (n=3 gives i=3,2,1) and i is unused; a count of 0
                        // or less adds nothing.
                        for (i in n downTo 1) {
                            add(AttrValue.CREATOR.createFromParcel(`in`))
                        }
                    }
                }
                DeviceAttr(id, title, unit, min, max, list)
            }
        }
    }

    data class AttrValue(val id: Int, val attrId: String, var attrValue: String): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.run {
                writeInt(id)
                writeString(attrId)
                writeString(attrValue)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AttrValue> = Creator()
        }

        class Creator: Parcelable.Creator<AttrValue> {
            override fun newArray(size: Int): Array<AttrValue?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(`in`: Parcel): AttrValue {
                return `in`.run {
                    // Arguments are evaluated left to right, so the reads match the write order of
                    // id, attrId and attrValue.
                    AttrValue(readInt(), readString()!!, readString()!!)
                }
            }
        }
    }
}
