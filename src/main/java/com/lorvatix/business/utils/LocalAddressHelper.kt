/*
 * Keeps the last chosen city and a short history of chosen cities in shared preferences as Gson
 * JSON, under two separate keys. init must run before any other call, because every method reads
 * the lateinit context and would throw before it is set.
 */
package com.lorvatix.business.utils

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvivex.library.utils.SharePreferenceUtils
import com.lorvatix.business.module.city.model.CityBean

object LocalAddressHelper {

    private lateinit var context: Context
    private const val KEY_LAST_SELECT_CITY = "last_select_city"
    private const val KEY_SELECT_CITY_HISTORY = "last_select_city_history"

    @JvmStatic
    fun init(context: Context) {
        this.context = context
    }

    fun getLastSelectCity(): CityBean? {
        val json = SharePreferenceUtils.getString(context, KEY_LAST_SELECT_CITY, "")
        // An empty stored string means nothing has been saved yet, so null is returned and no
        // parsing is tried.
        if (json.isNullOrEmpty()) {
            return null
        }

        return Gson().fromJson<CityBean>(json, CityBean::class.java)
    }

    fun setLastSelectCity(city: CityBean) {
        SharePreferenceUtils.putString(context, KEY_LAST_SELECT_CITY, Gson().toJson(city))
    }

    fun saveLocalSelectCity(city: CityBean) {
        val json = SharePreferenceUtils.getString(context, KEY_SELECT_CITY_HISTORY, "")
        if (json.isNullOrEmpty()) {
            val list: MutableList<CityBean> = mutableListOf()
            list.add(city)
            SharePreferenceUtils.putString(context, KEY_SELECT_CITY_HISTORY, Gson().toJson(list))
        } else {
            val list: MutableList<CityBean> = Gson().fromJson(json, object : TypeToken<MutableList<CityBean>>() {}.type)

            // The trim removes only one entry and runs before the insert, so the saved history
            // settles at six: six loaded, the last one removed leaves five, and the new city at
            // the front makes six again.
            if (list.size > 5) {
                list.removeAt(list.size - 1)
            }

            var contain = false
            list.forEach {
                if (TextUtils.equals(it.code, city.code)) {
                    contain = true
                }
            }
            //没有的话就插入到第一位
            if (!contain) {
                list.add(0, city)
                SharePreferenceUtils.putString(context, KEY_SELECT_CITY_HISTORY, Gson().toJson(list))
            }
        }

    }

    fun getLocalSelectCity(): MutableList<CityBean>? {
        val json = SharePreferenceUtils.getString(context, KEY_SELECT_CITY_HISTORY, "")
        if (json.isNullOrEmpty()) {
            return null
        } else {

            // Each call parses a new list, so changes to the returned list are not persisted.
            return Gson().fromJson(json, object : TypeToken<MutableList<CityBean>>() {}.type)

        }
    }

}
