/*
 * Streams a file into an OkHttp request body in 2048-byte chunks and reports upload progress.
 * After each chunk is written to the sink, it posts a FileUploadProtocol to the default EventBus
 * under the tag "fileUpload". contentLength returns the file length, which is also the total
 * carried in each event.
 */
package com.lorvatix.business.data

import com.lorvatix.business.protocol.FileUploadProtocol
import java.io.File
import java.io.FileInputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import org.simple.eventbus.EventBus

class FileProgressRequestBody(private val mediaType: MediaType?, private val file: File, private val imgType: Int) : RequestBody() {
    private val DEFAULT_BUFFER_SIZE = 2048

    override fun contentType(): MediaType? {
        return mediaType
    }

    override fun contentLength(): Long {
        return file.length()
    }

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        val bytes = ByteArray(DEFAULT_BUFFER_SIZE)
        FileInputStream(file).use { inp ->
            var uploaded: Long = 0
            var read: Int
            while (inp.read(bytes).also { read = it } != -1) {
                uploaded += read.toLong()
                sink.write(bytes, 0, read)
                // Posted once per chunk. For example, a 5000-byte file gives three events, with
                // uploaded 2048, 4096 and 5000 and total 5000; an empty file posts none.
                EventBus.getDefault().post(FileUploadProtocol(uploaded, total, imgType), "fileUpload")
            }
        }
    }
}
