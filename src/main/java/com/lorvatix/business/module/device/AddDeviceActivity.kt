package com.lorvatix.business.module.device

/**
 * 跳转设备类型intent请求参数
 */
const val CHOOSE_DEVICE_TYPE_INTENT_EXTRA = "choose_device_type_intent_extra"

/**
 * 跳转设备类型请求码
 */
const val GO_TO_DEVICE_TYPE_REQUEST_CODE = 1
