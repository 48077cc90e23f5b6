/*
 * Describes one activity as the server sends it, decoded with kotlinx.serialization; only id is
 * required, and every other field falls back to an empty title or null when absent.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * price is kept as a raw JsonElement, so it decodes whatever JSON shape the server sends.
 */
@Serializable
data class ActivityItem(
    val id: String,
    val title: String = "",
    val category: String? = null,
    val subtitle: String? = null,
    val description: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val district: String? = null,
    val location: String? = null,
    val price: JsonElement? = null,
    val capacity: Int? = null,
    val registeredCount: Int? = null,
    val coverUrl: String? = null
)
