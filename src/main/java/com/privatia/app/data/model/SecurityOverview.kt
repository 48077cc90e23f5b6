/*
 * Serializable snapshot of account security details; every field has a default, so keys missing
 * from the input decode to that default.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SecurityOverview(
    val phoneMasked: String = "",
    val hasPassword: Boolean = false,
    val lastLoginAt: String? = null,
    val accountCreatedAt: String? = null,
    val activeSessions: Int = 0,
    val blockedCount: Int = 0,
    val realNameStatus: String = "NOT_STARTED"
)
