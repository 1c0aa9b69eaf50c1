package com.lorvatix.business.protocol.gtpush

/**
 *
 * @param type 消息类型
 * @param payload 消息有效数据
 * @param voiceUrl 语音播报内容
 */
data class GTMessageEntity<out T : Any?>(
        val type: Int,
        val payload: T,
        val voiceUrl: String
)
