/*
 * Serializable conversation summary whose derived properties supply a row's title, preview and
 * avatar, falling back when partner or message data is missing.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConversationItem(
    val conversationId: String = "",
    val unreadCount: Int = 0,
    val partner: ConversationPartnerDto? = null,
    val lastMessage: ChatMessageItem? = null,
    val updatedAt: String? = null,
    val chatPermission: ChatPermission? = null
) {
    val id: String get() = conversationId
    /**
     * Uses the nickname if present, else the partner id; with no partner it is null.
     */
    val title: String? get() = partner?.profile?.nickname ?: partner?.id
    val preview: String? get() = lastMessage?.content
    val avatarUrl: String? get() {
        // Only an isPrimary of exactly true counts, so a null flag is treated as not primary.
        val primaryPhoto = partner?.photos?.firstOrNull { it.isPrimary == true }?.url
        // Falls back to the first photo when the primary one does not resolve to a URL
        return resolveMediaUrl(primaryPhoto) ?: resolveMediaUrl(partner?.photos?.firstOrNull()?.url)
    }
}
