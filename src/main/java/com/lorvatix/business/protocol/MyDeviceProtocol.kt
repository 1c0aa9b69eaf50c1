/*
 * Holds one device record: identifying, type and brand strings, image URLs, last location, a keyed
 * map of image arrays, and titled attributes with units and values.
 */
package com.lorvatix.business.protocol

/**
 * @Description 设备
 */

data class MyDeviceProtocol(
    val realGoodsId: String,
    val attrList: List<Attr>,
    val mechanicalType: String,
    val unitType: String,
    val realGoodsImgUrl: String,
    val operatorImageUrl: String,
    val unitBrand: String,
    val latestLocation: String,
    val realGoodsImgMap: Map<String, Array<String>>
) {
    /**
     * One attribute: a title and unit shared by its list of values.
     */
    data class Attr(
        val attrTitle: String,
        val attrUnit: String,
        val attrValueList: List<AttrValue>
    ) {
        data class AttrValue(
            val attrValue: String
        )
    }
}
