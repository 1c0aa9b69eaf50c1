/*
 * Pairs an image URL with a target URL and makes them Parcelable, so both strings are written and
 * read back in the same order.
 */
package com.lorvatix.business.module.main.bean

import android.os.Parcel
import android.os.Parcelable

data class BannerBean(
    val imgUrl: String,
    val url:String
):Parcelable{
    class Creator : Parcelable.Creator<BannerBean> {
        override fun createFromParcel(parcel: Parcel): BannerBean {
            // The order of reads must match writeToParcel, and the !! throws if either string
            // comes back null.
            return BannerBean(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BannerBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerBean> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * imgUrl is written first so that createFromParcel reads it first.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imgUrl)
        parcel.writeString(url)
    }
}
