/*
 * Serializable activity registration; an absent id decodes as empty and an absent status as
 * PENDING.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ActivityRegistrationItem(
    val id: String = "",
    val status: String = "PENDING",
    val activity: ActivityItem
)
