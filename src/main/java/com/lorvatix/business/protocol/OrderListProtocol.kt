/*
 * Wraps the order detail records of one list in a reassignable list property.
 */
package com.lorvatix.business.protocol

data class OrderListProtocol(
    var orderMatchRespList: List<OrderDetailProtocol>
)
