/*
 * Serializable visitor entry; viewer has no default, so decoded input must include it.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VisitorItem(
    val id: String = "",
    val viewCount: Int = 0,
    val lastViewedAt: String? = null,
    val viewer: ConversationPartnerDto
)
