/*
 * A parcelable group of cities under one init label. writeToParcel writes init, then the city
 * count, then each city, and Creator reads them back in exactly that order, so both sides must
 * change together.
 */
package com.lorvatix.business.module.city.model

import android.os.Parcel
import android.os.Parcelable

data class CityCollectionBean(
    val init:String,
    val cities:MutableList<CityBean>
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(init)
            // The count tells createFromParcel how many CityBean records to read back.
            writeInt(cities.size)
            cities.forEach {
                it.writeToParcel(this, 0)
            }
        }
    }

    class Creator : Parcelable.Creator<CityCollectionBean> {
        override fun createFromParcel(input: Parcel): CityCollectionBean {
            val init = input.readString()
            val size = input.readInt()
            val cities = mutableListOf<CityBean>()
            for (i in 0 until size){
                cities.add(CityBean.CREATOR.createFromParcel(input))
            }
           // A null init read from the parcel throws here, because the constructor needs a
           // non-null string.
           return  CityCollectionBean(init!!,cities)
        }

        override fun newArray(size: Int): Array<CityCollectionBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<CityCollectionBean> = Creator()
    }
}
