/*
 * Stub API server: conversations, messages, read state and matches.
 */
package com.privatia.stub

internal fun Router.chatRoutes(state: StubState) {
    get("conversations") { call ->
        val items = state.conversations
            .filter { it.a == call.userId || it.b == call.userId }
            .sortedByDescending { it.updatedAt }
            .map { conversation ->
                mapOf(
                    "conversationId" to conversation.id,
                    "unreadCount" to (conversation.unread[call.userId] ?: 0),
                    "partner" to state.partnerJson(state.user(conversation.partnerOf(call.userId))),
                    "lastMessage" to conversation.messages.lastOrNull()?.let { state.messageJson(it) },
                    "updatedAt" to conversation.updatedAt,
                    "chatPermission" to state.chatPermission(conversation, call.userId),
                )
            }
        page(items, call)
    }

    get("conversations/{id}/messages") { call ->
        val conversation = state.conversationFor(call.userId, call.param("id"))
        mapOf(
            "items" to conversation.messages.takeLast(call.intQuery("limit", 50).coerceAtLeast(1)).map { state.messageJson(it) },
            "nextCursor" to null,
            "chatPermission" to state.chatPermission(conversation, call.userId),
        )
    }

    post("conversations/{id}/messages") { call ->
        val conversation = state.conversationFor(call.userId, call.param("id"))
        state.messageJson(state.sendMessage(conversation, call.userId, call.body.str("type") ?: "TEXT", call.body.str("content").orEmpty()))
    }

    put("conversations/{id}/read") { call ->
        state.conversationFor(call.userId, call.param("id")).unread[call.userId] = 0
        mapOf("read" to true)
    }

    get("matches") { call ->
        val items = state.matches.filter { it.a == call.userId || it.b == call.userId }.reversed().map { match ->
            val partner = if (match.a == call.userId) match.b else match.a
            mapOf(
                "id" to match.id,
                "conversationId" to match.conversationId,
                "user" to state.partnerJson(state.user(partner)),
                "matchedAt" to match.createdAt,
            )
        }
        page(items, call)
    }
}
