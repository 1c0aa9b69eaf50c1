/*
 * Holds one picture-template slot: its id, name and sample picture URLs, plus the chosen picture
 * Uri and an upload flag that both stay mutable.
 */
package com.lorvatix.business.protocol

import android.net.Uri

data class DevicePictureProtocol(
    val templateDetailId: String,
    /** name*/
    val templateName: String,
    /** URLs of the sample pictures*/
    val samplePictureUrls: Array<String>,
    /** 业务插图资源URI*/
    var picture: Uri?,
    // 图片是否已经上传
    var hasUploaded: Boolean = false
) {
    /**
     * Equality covers only templateDetailId, templateName and the contents of the URL array, so
     * changing picture or hasUploaded never changes equals or hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DevicePictureProtocol

        if (templateDetailId != other.templateDetailId) return false
        if (templateName != other.templateName) return false
        // contentEquals compares the array elements, whereas the generated data-class equals would
        // compare the arrays by reference.
        if (!samplePictureUrls.contentEquals(other.samplePictureUrls)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = templateDetailId.hashCode()
        result = 31 * result + templateName.hashCode()
        result = 31 * result + samplePictureUrls.contentHashCode()
        return result
    }

    override fun toString(): String {
        // contentToString prints the array elements rather than the array's identity.
        return "DevicePictureProtocol(templateDetailId=$templateDetailId, templateName=$templateName, samplePictureUrls=${samplePictureUrls.contentToString()}, picture=$picture, hasUploaded=$hasUploaded)"
    }
}
