/*
 * Maps an order status code to a badge style: a rounded, tinted background and a matching text
 * color. Both functions use the same status groups, so a badge's background and its text always
 * come from the same color family.
 */
package com.lorvatix.business.module.main

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import com.selvivex.library.utils.ScreenUtils

object OrderListHelper {
    fun getListOrderStatusBackground(context: Context, orderStatus: Int): GradientDrawable {
        // The background is the text color with a leading 30 alpha byte. For example, status 30
        // gives "#3045A275" here and "#45A275" below, and any unlisted status falls back to the
        // else color.
        val backgroundColor = when (orderStatus) {
            10,20 -> "#30FE4F2D"
            30 -> "#3045A275"
            40,41 -> "#301683ff"
            else -> "#301fa2d3"
        }
        val drawable = GradientDrawable()
        drawable.setColor(Color.parseColor(backgroundColor))
        // The corner radius is converted from 3dp to pixels, and multiplying by 1f turns the
        // result into the float that cornerRadius takes.
        drawable.cornerRadius = ScreenUtils.dip2px(context, 3f) * 1f
        return drawable
    }

    fun getListOrderStatusTextColor(orderStatus: Int): Int {
        val textColor = when (orderStatus) {
            10,20 -> "#FE4F2D"
            30 -> "#45A275"
            40,41 -> "#1683ff"
            else -> "#1fa2d3"
        }
        return Color.parseColor(textColor)
    }
}
