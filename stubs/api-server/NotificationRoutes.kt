/*
 * Stub API server: notifications and the unread summary behind the app's badges.
 */
package com.privatia.stub

internal fun Router.notificationRoutes(state: StubState) {
    get("notifications") { call ->
        val mine = state.notifications.filter { it.userId == call.userId }.reversed()
        page(mine.map { state.notificationJson(it) }, call, 30) + mapOf("unreadCount" to mine.count { it.readAt == null })
    }

    put("notifications/{id}/read") { call ->
        val notification = state.notifications.firstOrNull { it.id == call.param("id") && it.userId == call.userId }
            ?: throw ApiError(404, "通知不存在")
        if (notification.readAt == null) notification.readAt = now()
        mapOf("read" to true)
    }

    put("notifications/read-all") { call ->
        state.notifications.filter { it.userId == call.userId && it.readAt == null }.forEach { it.readAt = now() }
        mapOf("read" to true)
    }

    get("notifications/summary") { call ->
        mapOf(
            "unreadMessages" to state.conversations.sumOf { it.unread[call.userId] ?: 0 },
            "totalUnread" to state.notifications.count { it.userId == call.userId && it.readAt == null },
        )
    }
}
