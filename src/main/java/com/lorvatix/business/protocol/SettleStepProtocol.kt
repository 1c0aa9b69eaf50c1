package com.lorvatix.business.protocol

/**
 * 表示那个界面正在编辑中
 */
data class SettleStepProtocol(val step: Int) {
}
