/*
 * Holds two notification switches, both on by default.
 */
package com.lorvatix.business.bean

class PushSetRequest {
    var allNotify:Boolean = true
    var infoNotify:Boolean = true
}
