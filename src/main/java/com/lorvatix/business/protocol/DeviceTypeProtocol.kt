/*
 * Wraps a list of categories; each entry implements the picker interface and appears there under
 * its name.
 */
package com.lorvatix.business.protocol

import com.contrarywind.interfaces.IPickerViewData

data class DeviceTypeProtocol(
    val categoryList: List<DeviceType>
) {
    data class DeviceType(
        val cid: String,
        val name: String,
        val pid: String
    ) : IPickerViewData {
        override fun getPickerViewText(): String {
            return name
        }

    }
}
