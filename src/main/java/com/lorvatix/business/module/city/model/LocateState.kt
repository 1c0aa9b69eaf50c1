/*
 * Integer codes for location states, plus a source-only State annotation.
 */
package com.lorvatix.business.module.city.model

object LocateState {
    const val LOCATING = 123
    const val SUCCESS = 132
    const val FAILURE = 321

    @Retention(AnnotationRetention.SOURCE)
    annotation class State
}
