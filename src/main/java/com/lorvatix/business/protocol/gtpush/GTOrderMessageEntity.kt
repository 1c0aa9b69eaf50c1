/*
 * Holds one order's fields as immutable strings. Remark is the only nullable field, so callers
 * must handle its absence.
 */
package com.lorvatix.business.protocol.gtpush

data class GTOrderMessageEntity (
        val orderId: String,
        val fullAddress: String,
        val remark: String?,
        val distance: String,
        val orderType: String,
        val payType: String,
        val quantityDesc: String,
        val goods: String,
        val amount: String
)
