package com.lorvatix.business.module.city.adapter

import com.lorvatix.business.module.city.model.CityBean

/**
 * Taps on the city list: a city row or button, or the located row after a failed lookup.
 */
interface InnerListener {
    fun dismiss(position: Int, data: CityBean?)

    fun locate()
}
