/*
 * Flattens every group's cities into one new list, each tagged with its group's initial, then
 * sorts it by that initial's first character.
 */
package com.lorvatix.business.module.city.model

import java.util.Collections

fun ServiceCityListResponse.getAllCityList(): MutableList<CityBean> {
    val allCities = mutableListOf<CityBean>()

    cityList.forEach { item->
        val initial = item.init
        item.cities.forEach {
            allCities.add(CityBean(it.code,it.name,initial))
        }
    }

    Collections.sort(allCities, CityComparator())
    return allCities
}
