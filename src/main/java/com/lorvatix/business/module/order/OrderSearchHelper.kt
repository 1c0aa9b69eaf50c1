/*
 * Keeps recent order-search keywords as one comma-joined string under a single shared-preferences
 * key. saveSearchHistory puts the newest keyword first, getSearchHistory splits the string back
 * into a list, and clearHistory stores an empty string, which getSearchHistory turns into an empty
 * list.
 */
package com.lorvatix.business.module.order

import android.content.Context
import com.selvivex.library.utils.SharePreferenceUtils

object OrderSearchHelper {

    private const val KEY_SEARCH_HISTORY = "key_order_search_history"
    private const val SIZE_SAVE_HISTORY = 7

    fun saveSearchHistory(context: Context, keyword: String) {
        val savedKeywords = SharePreferenceUtils.getString(context, KEY_SEARCH_HISTORY, "")
        if (savedKeywords.contains(keyword)) return
        if (savedKeywords.isNotEmpty()) {
            val array = savedKeywords.split(",")
            val newText = StringBuilder(keyword)
            // Example: saved "c,b,a" with new "d" gives "d,c,b,a"; with more than seven saved,
            // only the first seven follow the new keyword.
            array.forEachIndexed { index, item ->
                if (index < SIZE_SAVE_HISTORY) {
                    newText.append(",").append(item)
                }
            }
            SharePreferenceUtils.putString(context,KEY_SEARCH_HISTORY, newText.toString())
        } else {
            SharePreferenceUtils.putString(context,KEY_SEARCH_HISTORY, keyword)
        }
    }

    fun getSearchHistory(context: Context): List<String> {
        val savedKeywords = SharePreferenceUtils.getString(context, KEY_SEARCH_HISTORY, "")
        // Checked first because splitting an empty string yields one empty entry rather than an
        // empty list.
        return if (savedKeywords.isNotEmpty()) {
            savedKeywords.split(",")
        } else listOf()
    }

    fun clearHistory(context: Context) {
        SharePreferenceUtils.putString(context, KEY_SEARCH_HISTORY, "")
    }
}
