package com.lorvatix.business.protocol

/**
 * 文件上传实体类
 *
 */
data class FileUploadProtocol(
    //已上传大小
    val uploadedLength: Long,
    //文件总大小
    val fileLength: Long,
    //类型
    val imgType: Int
)
