/*
 * Carries a decoded recommendation result: profile items, total, cache flag and mode. Every field
 * has a default, so JSON missing any key still decodes.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RecommendationResponse(
    val items: List<RemoteProfileDto> = emptyList(),
    val total: Int = 0,
    val cached: Boolean = false,
    val mode: String = "recommend",
    val targetGender: String? = null,
    val filterLabel: String? = null,
    val requiredProfileField: String? = null
)
