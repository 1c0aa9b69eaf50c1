/*
 * Presents a calendar from today to twelve months ahead and returns the user's choice to the
 * caller as an activity result. The caller asks for single-day mode by passing the "type" extra as
 * "single"; any other value, or none, gives range mode. The selection listener writes
 * "first_select_day" into the result intent, and in range mode also "last_select_day", then closes
 * the screen after a 500 ms delay. Every exit, including the close button, goes through the
 * overridden finish and its exit animation.
 */
package com.lorvatix.business.module.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.selvivex.library.interfaces.OnClickListener
import com.selvivex.library.utils.TimeUtils
import com.selvivex.library.widget.RxClick
import com.lorvatix.business.R
import com.sunyuan.calendarlibrary.CalendarViewWrapper
import com.sunyuan.calendarlibrary.MonthTitleViewCallBack
import com.sunyuan.calendarlibrary.OnCalendarSelectDayListener
import com.sunyuan.calendarlibrary.SelectionMode
import com.sunyuan.calendarlibrary.model.CalendarDay
import com.sunyuan.calendarlibrary.model.CalendarSelectDay
import java.util.Calendar
import java.util.Date

class CalendarActivity : Activity() {
    companion object {
        /**
         * Intent extra key and value that callers use to request single-day selection.
         */
        val CALENDAR_TYPE = "type"
        val TYPE_SINGLE = "single"
    }

    /**日历选中的范围*/
    private var calendarSelectDay: CalendarSelectDay<CalendarDay>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        //获取当前时间
        val calendar = Calendar.getInstance()

        /**获取起始年月日*/
        val date = calendar.time//当前日期
        /**获取终止年月日*/
        calendar.add(Calendar.MONTH, 12)
        // Calendar.add rolls over into the next year, so the end falls on the same day of the
        // month one year after the start.
        val end = calendar.time//当前时间十二个月后的时间

        var calendarMode = SelectionMode.RANGE
        // A missing intent or missing extra becomes an empty string, which falls through to RANGE.
        val type = intent?.getStringExtra(CALENDAR_TYPE) ?: ""
        if (TYPE_SINGLE.equals(type)) {
            calendarMode = SelectionMode.SINGLE
        }
        CalendarViewWrapper
            .wrap(findViewById(R.id.calendar_view))
            .setDateRange(date, end)
            .setCalendarSelectDay(calendarSelectDay)
            .setSelectionMode(calendarMode)
            .setOnCalendarSelectDayListener(object : OnCalendarSelectDayListener<CalendarDay> {
                override fun onCalendarSelectDay(calendarSelectDay: CalendarSelectDay<CalendarDay>) {
                    val first = calendarSelectDay.firstSelectDay
                    val end = calendarSelectDay.lastSelectDay
                    // In range mode the callback returns nothing while lastSelectDay is null, so
                    // the screen stays open until both ends of the range are chosen.
                    if (calendarMode == SelectionMode.RANGE) {
                        if (end != null) {
                            val handler = Handler()
                            // The result is set and the activity closed 500 ms later, on a Handler
                            // tied to the current thread's Looper.
                            handler.postDelayed(Runnable {
                                val intent = Intent()
                                intent.putExtra("first_select_day", first)
                                intent.putExtra("last_select_day", end)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }, 500)
                        }
                    } else {
                        // Single mode returns on the first selection and puts no last-day extra
                        // into the intent.
                        val handler = Handler()
                        handler.postDelayed(Runnable {
                            val intent = Intent()
                            intent.putExtra("first_select_day", first)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }, 500)
                    }
                }
            })
            .setStick(true)
            .setShowMonthTitleView(true)
            .setMonthTitleViewCallBack(object : MonthTitleViewCallBack {
                override fun getMonthTitleView(monthIndex: Int, month: Date): View {
                    val titleView = View.inflate(this@CalendarActivity, R.layout.layout_calendar_month_title, null)
                    val tvMonthTitle: TextView = titleView.findViewById(R.id.tv_month_title)
                    tvMonthTitle.text = TimeUtils.millToDate(month.time)
                    return titleView
                }
            })
            .display()


        // Closing this way sets no result, so the caller receives RESULT_CANCELED.
        RxClick.clicks(findViewById(R.id.iv_close_page), object : OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

    }

    /**
     * Builds a preselected range from today to the 1st of next month. Calendar months are
     * zero-based, so a day in the third month gives month field 2 for the start and 3 for the end.
     * After December, the year rolls over.
     */
    private fun initSelectCalendar() {
        this.calendarSelectDay = CalendarSelectDay()
        val calendar = Calendar.getInstance()

        /**获取起始年月日*/
        val date = Date()
        calendar.time = date
        calendarSelectDay?.firstSelectDay = CalendarDay(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )

        /**获取终止年月日*/
        calendar.add(Calendar.MONTH, +1)
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendarSelectDay?.lastSelectDay = CalendarDay(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_bottom_out2)
    }
}
