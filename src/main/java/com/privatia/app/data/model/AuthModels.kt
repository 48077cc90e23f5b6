/*
 * Request and response bodies for password sign-in, session tokens, the current account and
 * password change, all serializable with kotlinx.serialization.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PasswordLoginRequest(
    val phone: String,
    val password: String
)

@Serializable
data class AuthUserBrief(
    val id: String? = null,
    val phone: String? = null
)

/**
 * Both tokens have no default, so a body missing either fails to decode; expiresIn reads as 0 when
 * absent.
 */
@Serializable
data class TokenResponse(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Int = 0
)

@Serializable
data class AuthMeResponse(
    val id: String,
    val phone: String? = null,
    val profile: UserProfileDto? = null,
    val photos: List<UserPhotoDto> = emptyList()
)

@Serializable
data class ChangePasswordRequest(
    val currentPassword: String,
    val newPassword: String
)
