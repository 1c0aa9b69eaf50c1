/*
 * The two header kinds orderHeaderType picks between: TIMER for status 1, STATUS otherwise.
 */
package com.lorvatix.business.module.order

enum class OrderHeaderType {
    STATUS, TIMER
}
