/*
 * Converts a server call's ApiEnvelope into either its payload or an ApiException, so callers
 * handle a single error type that carries a readable message.
 */
package com.privatia.app.data.api

import com.privatia.app.BuildConfig
import com.privatia.app.data.local.TokenStore
import com.privatia.app.data.model.ApiEnvelope
import com.privatia.app.data.model.RefreshTokenRequest
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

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

/**
 * The API's base URL: the system property privatia.apiBaseUrl when set (a server on this machine),
 * otherwise the build's BuildConfig.API_BASE_URL.
 */
fun apiBaseUrl(): String = System.getProperty("privatia.apiBaseUrl") ?: BuildConfig.API_BASE_URL

private val apiJson = Json { ignoreUnknownKeys = true }

/**
 * Builds the API on one OkHttp client that sends the stored access token with every call. A call
 * answered 401 while a refresh token is stored refreshes the pair once and is sent again; a refused
 * refresh clears the stored session.
 */
fun createApi(tokenStore: TokenStore, baseUrl: String = apiBaseUrl()): PrivaTiaApi {
    lateinit var api: PrivaTiaApi
    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = runBlocking { tokenStore.getAccessToken() }
            val request = chain.request()
            chain.proceed(
                if (token.isNullOrBlank() || request.header("Authorization") != null) request
                else request.newBuilder().header("Authorization", "Bearer $token").build(),
            )
        }
        .authenticator { _, response ->
            // The refresh call itself, or a call already sent again, is not refreshed.
            if (response.priorResponse != null || response.request.url.encodedPath.endsWith("auth/refresh")) {
                return@authenticator null
            }
            synchronized(tokenStore) {
                val sent = response.request.header("Authorization")?.removePrefix("Bearer ")
                val (access, refreshToken) = runBlocking { tokenStore.getAccessToken() to tokenStore.getRefreshToken() }
                val token = when {
                    refreshToken.isNullOrBlank() -> null
                    // Another call has refreshed the pair meanwhile: send this one again with it.
                    !access.isNullOrBlank() && access != sent -> access
                    // A refused refresh ends the stored session, so the app returns to login.
                    else -> runCatching {
                        runBlocking {
                            unwrap { api.refresh(RefreshTokenRequest(refreshToken)) }
                                .also { tokenStore.saveSession(it.accessToken, it.refreshToken, null, null) }
                        }
                    }.onFailure { if (it is ApiException) runBlocking { tokenStore.clear() } }.getOrNull()?.accessToken
                }
                token?.let { response.request.newBuilder().header("Authorization", "Bearer $it").build() }
            }
        }
        .build()
    api = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(apiJson.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(PrivaTiaApi::class.java)
    return api
}
