/*
 * Serializable wrapper for one refresh token; it has no default, so decoding requires it.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequest(
    val refreshToken: String
)
