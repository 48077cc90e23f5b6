/*
 * Serializable pair of key and label, both defaulting to empty strings.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MissingProfileField(
    val key: String = "",
    val label: String = "",
)
