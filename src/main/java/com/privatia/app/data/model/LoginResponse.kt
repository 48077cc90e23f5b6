/*
 * Holds login tokens and optional user, decoded by kotlinx serialization.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * Absent expiresIn decodes as 0 and absent user as null.
 */
@Serializable
data class LoginResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Int = 0,
    val user: AuthUserBrief? = null
)
