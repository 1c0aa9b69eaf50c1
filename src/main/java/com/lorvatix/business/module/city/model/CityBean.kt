/*
 * A parcelable city record holding a code, a name and an optional initial. getSection derives an
 * index header from the initial, and the nested Creator rebuilds a bean by reading the three
 * strings in the order writeToParcel wrote them.
 */
package com.lorvatix.business.module.city.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import java.util.regex.Pattern

data class CityBean (val code:String,val name: String,val initial:String?=""):Parcelable{

    fun getSection():String{
        // A null or empty initial falls back to the "#" section.
        if (initial.isNullOrEmpty()) return "#"
        var section = initial.substring(0,1)
        val mPattern = Pattern.compile("[a-zA-Z]")
        // A Latin letter comes back upper-cased, so initial "c" gives "C". Each of the three
        // listed characters returns the whole initial instead, and anything else gives "#".
        if (mPattern.matcher(section).matches()){
            section = section.toUpperCase()
        }else if (TextUtils.equals(section,"定")
            ||TextUtils.equals(section,"热")
            ||TextUtils.equals(section,"历")){
            section = initial
        }else{
            section="#"
        }
        return section
    }

    override fun describeContents(): Int {
         return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(initial)
    }

    class Creator : Parcelable.Creator<CityBean> {
        override fun createFromParcel(parcel: Parcel): CityBean {
            return CityBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString())
        }

        override fun newArray(size: Int): Array<CityBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CityBean> = Creator()

        fun getDefaultCity():CityBean{
            return CityBean("510100","成都市","C")
        }
    }
}
