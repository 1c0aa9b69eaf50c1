/*
 * A parcelable response carrying a hot-city list and the grouped city list. writeToParcel writes
 * the hot count and the hot cities, then the group count and the groups. Creator reads the same
 * sequence and relies on each nested creator to consume exactly what its writer produced.
 */
package com.lorvatix.business.module.city.model

import android.os.Parcel
import android.os.Parcelable

data class ServiceCityListResponse(
    val hot:List<CityBean>,
    val cityList:List<CityCollectionBean>
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
           // Each list is prefixed with its size so the reader knows where one list ends and the
           // next begins.
           writeInt(hot.size)
           hot.forEach {
               it.writeToParcel(this,0)
           }
            writeInt(cityList.size)
            cityList.forEach {
                it.writeToParcel(this,0)
            }
        }
    }

    class Creator : Parcelable.Creator<ServiceCityListResponse> {
        override fun createFromParcel(input: Parcel): ServiceCityListResponse {
            val hotSize = input.readInt()
            val hot = mutableListOf<CityBean>()
            // repeat(0) adds nothing, so an empty hot list comes back empty.
            repeat(hotSize){
                hot.add(CityBean.CREATOR.createFromParcel(input))
            }
            val citySize = input.readInt()
            val cities = mutableListOf<CityCollectionBean>()
            repeat(citySize){
                cities.add(CityCollectionBean.CREATOR.createFromParcel(input))
            }
            return ServiceCityListResponse(hot, cities)
        }

        override fun newArray(size: Int): Array<ServiceCityListResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<ServiceCityListResponse> = Creator()
    }
}
