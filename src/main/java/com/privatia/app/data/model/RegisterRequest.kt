/*
 * Serializable registration payload of phone, password and gender, with an optional nickname that
 * defaults to null.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val phone: String,
    val password: String,
    val nickname: String? = null,
    val gender: String
)
