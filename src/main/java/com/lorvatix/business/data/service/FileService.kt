/*
 * Declares one multipart upload to /attachment/upload with the token:true header; the caller
 * supplies a ready MultipartBody.Part and receives a FileProtocol.
 */
package com.lorvatix.business.data.service

import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.FileProtocol

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * 上传文件
 */
interface FileService {
    @Multipart
    @Headers("token:true")
    @POST("/attachment/upload")
    fun upLoadFile(
        @Part file: MultipartBody.Part
    ): Observable<Response<BaseProtocol<FileProtocol>>>
}
