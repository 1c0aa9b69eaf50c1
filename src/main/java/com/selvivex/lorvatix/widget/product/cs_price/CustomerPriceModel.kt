package com.selvivex.lorvatix.widget.product.cs_price

/**
 * One tile of the customer-price grid: a preset price, or the custom entry whose price the user
 * types (0 until then).
 */
class CustomerPriceModel {
    var price: Int = 0
    var custom: Boolean = false
    /**
     * A plain field; nothing here keeps to one selected tile at a time.
     */
    var selected: Boolean = false
}
