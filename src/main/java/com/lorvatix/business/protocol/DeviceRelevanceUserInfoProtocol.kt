package com.lorvatix.business.protocol

// 发起人信息
data class DeviceRelevanceUserInfoProtocol (
    val headUrl: String, // 头像
    val createName: String, // 姓名
    val phone: String, // 手机号码
)
