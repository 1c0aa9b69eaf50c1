/*
 * Action buttons that orderOptions picks by status, each with its label text, a style code and a
 * tag string.
 */
package com.lorvatix.business.module.order

enum class OrderOptionButton(val text: String, val style: Int, val tag: String) {
    SING("签订合同", 1, "sign"),
    NEW_ORDER("立即接单", 1, "getOrder"),
    ORDER_BEGIN("到达目的地右滑开始施工", 1, "orderBegin"),
    ORDER_COMPLETE("向右滑动完成订单", 1, "orderComplete"),
    ORDER_PAUSE("订单计时", 1, "orderComplete"),
}
