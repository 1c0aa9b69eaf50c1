/*
 * Holds two feature flags, each paired with its own URL string.
 */
package com.lorvatix.business.module.main.bean

data class AppConfigResponse(
    val integral: Boolean,
    val integralUrl: String,
    val vip: Boolean,
    val vipUrl: String
)
