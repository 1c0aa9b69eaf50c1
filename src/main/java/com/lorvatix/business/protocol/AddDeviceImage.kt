/*
 * Holds an image's local path, url and progress flag, defaulting to empty strings and false.
 */
package com.lorvatix.business.protocol

data class AddDeviceImage(var path: String = "",
                          var url: String = "",
                          var showProgress: Boolean = false)
