/*
 * Carries a title/value pair and an int style through a Parcel. writeToParcel and
 * Creator.createFromParcel must keep the same field order: title, then value, then style.
 */
package com.lorvatix.business.bean

import android.os.Parcel
import android.os.Parcelable

data class ListItemBean(val title:String,val value:String,val style:Int):Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ListItemBean> = Creator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(value)
        writeInt(style)
    }

    class Creator: Parcelable.Creator<ListItemBean> {
        /**
         * Fields are read back in write order; the !! throws if a string read from the parcel is
         * null.
         */
        override fun createFromParcel(source: android.os.Parcel) = ListItemBean(source.readString()!!,source.readString()!!,source.readInt())
        override fun newArray(size: Int): Array<ListItemBean?> = arrayOfNulls(size) }
}
