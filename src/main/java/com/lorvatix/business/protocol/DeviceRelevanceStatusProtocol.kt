package com.lorvatix.business.protocol

//关联状态列表
data class DeviceRelevanceStatusProtocol(
    val associateId: String, // 关联id
    val targetUserName: String, // 关联的人
    val targetPhone: String, // 关联的人 手机号码
    val deviceCategory: String, // 设备型号
    val deviceTag: String,  // 设备分类
    val associateStatus: Int, // 关联状态
)
