/*
 * Groups a label type, message ids and a creation time as a Long.
 */
package com.lorvatix.business.protocol

data class CheckEvaluateProtocol(val labelType: Int,
                                 val messageIds: Array<Int>,
                                 val createTime: Long)
