// Stand-in for calendarlibrary's (com.sunyuan) selection mode, which no registry here serves: one
// day, or a first and a last day.
package com.sunyuan.calendarlibrary;

public enum SelectionMode {
    SINGLE,
    RANGE
}
