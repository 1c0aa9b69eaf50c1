/*
 * Uploads a picture to the file API as one multipart form part and returns the server's reply as
 * an Observable after transform(). Both methods build the part the same way and differ only in the
 * body inside it: a plain file body, or a FileProgressRequestBody that also gets the caller's
 * imgType number.
 */
package com.lorvatix.business.data.repository

import com.lorvatix.business.data.FileProgressRequestBody
import com.lorvatix.business.data.retrofit.RetrofitHelper
import com.lorvatix.business.data.transform
import com.lorvatix.business.protocol.BaseProtocol
import com.lorvatix.business.protocol.FileProtocol
import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FileRepository private constructor() {

    companion object {
        @Volatile
        private var instance: FileRepository? = null

        /**
         * Creates the single instance at most once: the outer check skips the lock after the first
         * call, and the inner check stops a thread that waited on the lock from making a second
         * instance.
         */
        fun getDefault(): FileRepository? {
            if (instance == null) {
                synchronized(FileRepository::class.java) {
                    if (instance == null) {
                        instance = FileRepository()
                    }
                }
            }
            return instance
        }
    }


    fun upLoadPicture(file: File): Observable<BaseProtocol<FileProtocol>> {

        // The media type is always "image/jpg", whatever the file's extension.
        val requestBody = RequestBody.create(MediaType.parse("image/jpg"), file)
        //MultipartBody.Part  和后端约定好Key，这里的partName是用fileName
        val part = MultipartBody.Part.createFormData(
            "fileName", file.name, requestBody
        )

        return RetrofitHelper.getDefault().fileApi.upLoadFile(part).transform()
    }



    /** 上传带进度条效果 */
    fun upLoadPictureWithProgress(file: File, imgType: Int): Observable<BaseProtocol<FileProtocol>> {
        val requestBody =
            FileProgressRequestBody(
                MediaType.parse("image/jpg"),
                file,
                imgType
            )
        // The part name and file name match upLoadPicture, so the server receives both uploads
        // under the same form key.
        val part = MultipartBody.Part.createFormData(
            "fileName", file.name, requestBody
        )

        return RetrofitHelper.getDefault().fileApi.upLoadFile(part).transform()
    }

}
