/*
 * Mutable holder for work hours, order amount, and counts of completed and missed orders.
 */
package com.lorvatix.business.protocol

data class StatisticDataProtocol(
    var workHours: Int,
    var orderAmount: Float,
    var countCompletedOrder: Int,
    var countMissOrder: Int) {
}
