/*
 * Maps two categories to fixed integer codes, held in type.
 */
package com.lorvatix.business.constant

enum class CategoryType(val type:Int) {
    MATERIALS(3),
    MECHANICAL(1)
}
