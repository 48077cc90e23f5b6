/*
 * Serializable bodies for likes, matches, greetings, direct conversations, chat messages and
 * notifications. Other users appear as ConversationPartnerDto, and ChatMessageItem is reused
 * inside the greeting response.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateLikeRequest(
    val toUserId: String
)

/**
 * toUser has no default, so an item without it fails to decode, unlike MatchItem, whose user may
 * be null.
 */
@Serializable
data class SentLikeItem(
    val id: String = "",
    val toUser: ConversationPartnerDto,
    val createdAt: String? = null
)

@Serializable
data class MatchItem(
    val id: String = "",
    val conversationId: String? = null,
    val user: ConversationPartnerDto? = null,
    val matchedAt: String? = null
)

@Serializable
data class GreetingRequest(
    val toUserId: String
)

@Serializable
data class GreetingResponse(
    val conversationId: String = "",
    val message: ChatMessageItem? = null
)

@Serializable
data class DirectConversationResponse(
    val conversationId: String,
    val chatPermission: ChatPermission? = null
)

/**
 * type reads as TEXT when the server omits it.
 */
@Serializable
data class ChatMessageItem(
    val id: String = "",
    val conversationId: String? = null,
    val senderId: String? = null,
    val type: String = "TEXT",
    val content: String? = null,
    val createdAt: String? = null
)

@Serializable
data class NotificationItem(
    val id: String,
    val type: String = "",
    val title: String = "",
    val body: String = "",
    val readAt: String? = null,
    val actionCode: String? = null,
    val targetType: String? = null,
    val requiresAction: Boolean = false,
    val resolvedAt: String? = null,
    val createdAt: String? = null
)

@Serializable
data class NotificationPage(
    val items: List<NotificationItem> = emptyList(),
    val total: Int = 0,
    val unreadCount: Int = 0
)

/**
 * These are two separate counts: the shell badges the Messages tab with unreadMessages and passes
 * totalUnread to the screen headers.
 */
@Serializable
data class NotificationSummary(
    val unreadMessages: Int = 0,
    val totalUnread: Int = 0
)
