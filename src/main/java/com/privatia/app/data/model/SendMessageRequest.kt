/*
 * Serializable body for sending a message: type defaults to TEXT, while content has no default and
 * must be given.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageRequest(
    val type: String = "TEXT",
    val content: String
)
