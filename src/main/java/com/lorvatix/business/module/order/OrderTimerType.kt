package com.lorvatix.business.module.order

/**
 * 剩余时间类型
 * [MATCH] 匹配剩余时间
 * [PAY] 支付剩余时间
 */
enum class OrderTimerType {
    MATCH,
    PAY
}
