/*
 * Bundles associateId, userName, deviceTag and an integer type into one immutable value.
 */
package com.lorvatix.business.protocol.gtpush

data class GTDeviceRelevanceEntity (
        val associateId: String,

        val userName: String,

        val deviceTag: String,

        val type: Int
)
