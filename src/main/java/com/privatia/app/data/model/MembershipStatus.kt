/*
 * Serializable membership snapshot; absent fields decode to a free-tier non-member with no
 * application.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MembershipStatus(
    val tier: String = "FREE",
    val isMember: Boolean = false,
    val latestApplication: MembershipApplication? = null
)
