/*
 * Mutable pair of a city code and its display name.
 */
package com.lorvatix.business.protocol.req

data class CityCode(var code: String, var name: String)
