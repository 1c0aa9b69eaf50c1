/*
 * Request body for adding a device: attribute list, goods and cid identifiers, string arrays of
 * image URLs keyed by string, and mutable location and brand.
 */
package com.lorvatix.business.protocol.req

import com.lorvatix.business.protocol.DeviceAttr

data class AddDeviceReqProtocol(val attrList : List<DeviceAttr>,
                                val goodsId: String,
                                val cid: String,
                                val goodsImgUrlMap: Map<String, Array<String>>,
                                var latestLocation: String,
                                var brand: String
                                )
