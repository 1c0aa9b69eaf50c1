/*
 * Pairs a totalTime with its createDate as an immutable value.
 */
package com.lorvatix.business.protocol

data class WorkTotalTimeProtocol(val totalTime: Long, val createDate: String)
