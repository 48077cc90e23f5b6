/*
 * Bodies for applying to a membership plan and for the application record the server returns.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MembershipApplication(
    val id: String = "",
    val planId: String? = null,
    val status: String = "PENDING",
    val createdAt: String? = null
)

@Serializable
data class MembershipApplicationRequest(
    val planId: String
)
