/*
 * Prefixes a path with the kbbs scheme and the page or action host.
 */
@file:JvmName("RCKt")

package com.selvivex.lib.router

/**
 * 加入页面前缀
 */
fun String.insertPagePrefix(): String {
    return "${RC.SCHEME}://${RC.PAGE}$this"
}

/**
 * 加入行为前缀
 */
fun String.insertActionPrefix(): String {
    return "${RC.SCHEME}://${RC.ACTION}$this"
}
