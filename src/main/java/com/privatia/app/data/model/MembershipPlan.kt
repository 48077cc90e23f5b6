/*
 * Holds one membership plan decoded with kotlinx.serialization; every property has a default, so
 * JSON lacking any key still decodes.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Both price fields stay raw JsonElement, accepting a number, string or object unconverted.
 */
@Serializable
data class MembershipPlan(
    val id: String = "",
    val name: String = "",
    val tier: String? = null,
    val period: String? = null,
    val price: JsonElement? = null,
    val originalPrice: JsonElement? = null,
    val description: String? = null,
    val isActive: Boolean? = true,
    val sortOrder: Int? = 0
)
