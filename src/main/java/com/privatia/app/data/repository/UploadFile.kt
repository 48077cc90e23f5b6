/*
 * Holds in-memory file bytes with a name and MIME type, and turns them into an OkHttp multipart
 * form part.
 */
package com.privatia.app.data.repository

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

data class UploadFile(
    val bytes: ByteArray,
    val fileName: String,
    val mimeType: String
) {
    /**
     * fieldName is the form key; toMediaType() throws on a malformed mimeType.
     */
    fun part(fieldName: String): MultipartBody.Part = MultipartBody.Part.createFormData(
        fieldName,
        fileName,
        bytes.toRequestBody(mimeType.toMediaType())
    )
}
