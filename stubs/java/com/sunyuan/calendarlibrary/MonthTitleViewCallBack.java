// Stand-in for calendarlibrary's (com.sunyuan) month title callback, which no registry here serves:
// supplies the title view shown above each month.
package com.sunyuan.calendarlibrary;

import android.view.View;

import java.util.Date;

public interface MonthTitleViewCallBack {
    /** monthIndex counts months from the start of the range; month is its first day. */
    View getMonthTitleView(int monthIndex, Date month);
}
