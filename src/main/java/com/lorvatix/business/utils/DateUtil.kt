package com.lorvatix.business.utils

import com.selvivex.library.utils.NumberUtils
import com.sunyuan.calendarlibrary.model.CalendarDay

import java.util.Calendar

/**
 * des 日期工具包
 *
 */


/**
 * days: 1月1日 星期X
 */
fun dateToChineseString(year: Int, month: Int, day: Int): String {
    val calendar = Calendar.getInstance()
    // The month is 0-based here, as Calendar expects; the label adds 1 back.
    calendar.set(year, month, day)
    // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so week is 0 for Sunday to 6.
    val week = calendar.get(Calendar.DAY_OF_WEEK) - 1
    return "${month + 1}月${day}日 星期${NumberUtils.weekTOChinese(week)}"
}


/**
 * date: 2019-1-1
 */
fun dateFormatString(year: Int, month: Int, day: Int): String {

    // The month comes in 0-based and is printed 1-based, without zero padding: (2019, 0, 1) gives
    // "2019-1-1".
    return "$year-${month + 1}-$day"
}



/**
 * CalendarDay months are 0-based, as Calendar expects. Both calendars keep the current time of day,
 * so this is whole days: Jan 1 to Jan 3 gives 2, and a reversed pair gives a negative count.
 */
fun dayBetween(dayOne: CalendarDay, dayTwo: CalendarDay): Long {
    val calendar1 = Calendar.getInstance()
    val calendar2 = Calendar.getInstance()
    calendar1.set(dayOne.year, dayOne.month, dayOne.day)
    calendar2.set(dayTwo.year, dayTwo.month, dayTwo.day)
    val time1 = calendar1.timeInMillis
    val time2 = calendar2.timeInMillis
    return (time2 - time1) / (1000 * 3600 * 24)
}
