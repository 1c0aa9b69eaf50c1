/*
 * Creator details plus nested lists of work items, each with a tempConferenceId, type, time length
 * and create time.
 */
package com.lorvatix.business.protocol

data class WorkRecordDetailProtocol(
    val headUrl: String,
    val createName: String,
    val createDate: String,
    val list: List<WorkRecordDetail>) {

    data class WorkRecordDetail(val list: List<WorkItemDetail>) {
        data class WorkItemDetail(val tempConferenceId: String, val tempType: Int, val timeLength: Long, val createTime: Long)
    }
}
