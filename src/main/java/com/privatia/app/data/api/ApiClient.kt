/*
 * Converts a server call's ApiEnvelope into either its payload or an ApiException, so callers
 * handle a single error type that carries a readable message.
 */
package com.privatia.app.data.api

import com.privatia.app.data.model.ApiEnvelope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

/**
 * Runs the call and returns its data; HTTP errors, non-zero codes and missing data
 * are turned into [ApiException].
 */
suspend fun <T> unwrap(block: suspend () -> ApiEnvelope<T>): T {
    val res = try {
        block()
    } catch (e: HttpException) {
        // Prefer the server's "message" field from the error body, if it can be parsed
        val msg = runCatching {
            e.response()?.errorBody()?.string()?.let { raw ->
                Json.parseToJsonElement(raw)
                    .jsonObject["message"]?.jsonPrimitive?.contentOrNull
            }
        }.getOrNull()
        // If the error body is missing or has no usable message, the status-code text is used;
        // only HttpException is caught here, so other exceptions from block propagate unchanged.
        throw ApiException(msg ?: "请求失败(${e.code()})")
    }
    if (res.code != 0) throw ApiException(res.message.ifBlank { "请求失败(${res.code})" })
    // A zero code with null data still fails, so a successful result is never null.
    return res.data ?: throw ApiException(res.message.ifBlank { "数据为空" })
}
