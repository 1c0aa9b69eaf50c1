/*
 * Holds one work record's timeLength and createDate as an immutable value.
 */
package com.lorvatix.business.protocol

data class WorkRecordListProtocol(val timeLength: Long, val createDate: String)
