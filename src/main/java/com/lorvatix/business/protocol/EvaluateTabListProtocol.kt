/*
 * Holds a labelled group of evaluation tabs, each an id paired with a message.
 */
package com.lorvatix.business.protocol

data class EvaluateTabListProtocol(
    val labelType: Int,
    val message: String,
    val infoList: List<EvaluateTab>
) {
    data class EvaluateTab(
        val id: Int,
        val message: String
    )
}
