/*
 * Serializable page of chat message items, plus an optional cursor and chat permission, defaulting
 * when absent.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MessagesResponse(
    val items: List<ChatMessageItem> = emptyList(),
    val nextCursor: String? = null,
    val chatPermission: ChatPermission? = null
)
