@file:JvmName("WalletDetailFragmentKt")

package com.lorvatix.business.module.wallet

/**
 * 钱包收入支出记录类型
 */
const val WALLET_TYPE_ALL = 0 //全部记录（收入+支出）
const val WALLET_TYPE_INCOME = 1 //类型 1-收入
const val WALLET_TYPE_WITHDRAW = 2 //类型 2-支出
