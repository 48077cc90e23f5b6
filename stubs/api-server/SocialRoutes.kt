/*
 * Stub API server: recommendations, profiles, likes, and opening a conversation with someone.
 */
package com.privatia.stub

private class Mode(val label: String, val field: String?, val fieldLabel: String?, val value: (User) -> String?)

private val MODES = mapOf(
    "recommend" to Mode("今日推荐", null, null) { null },
    "nearby" to Mode("附近", "district", "所在区域") { it.text["district"] },
    "work" to Mode("工作圈", "occupation", "职业") { it.text["occupation"] },
    "schedule" to Mode("作息匹配", "schedule", "作息") { it.scheduleText },
)

internal fun Router.socialRoutes(state: StubState) {
    get("recommendations/daily") { call ->
        val me = state.user(call.userId)
        val modeName = call.query["mode"] ?: "recommend"
        val mode = MODES[modeName] ?: throw ApiError(400, "不支持的推荐方式")
        val targetGender = when (me.gender) {
            "MALE" -> "FEMALE"
            "FEMALE" -> "MALE"
            else -> null
        }
        val mine = mode.value(me)
        val base = mapOf("mode" to modeName, "targetGender" to targetGender, "cached" to false)
        if (mode.field != null && mine.isNullOrBlank()) {
            return@get base + mapOf(
                "items" to emptyList<Any>(),
                "total" to 0,
                "filterLabel" to "${mode.label}需要先在资料中填写${mode.fieldLabel}",
                "requiredProfileField" to mode.fieldLabel,
            )
        }
        val items = state.users.values
            .filter { it.id != me.id && !state.isBlocked(me.id, it.id) }
            .filter { targetGender == null || it.gender == targetGender }
            .filter { mode.field == null || mode.value(it) == mine }
            .map { state.remoteProfileJson(it, me) }
            .sortedByDescending { it["recommendScore"] as Double }
        base + mapOf(
            "items" to items,
            "total" to items.size,
            "filterLabel" to if (mine == null) mode.label else "${mode.label}：$mine",
            "requiredProfileField" to null,
        )
    }

    get("profiles/{id}") { call ->
        val me = state.user(call.userId)
        val user = state.user(call.param("id"))
        if (state.isBlocked(user.id, me.id)) throw ApiError(403, "无法查看该用户的资料")
        if (user.id != me.id) {
            val visit = state.visits.firstOrNull { it.viewer == me.id && it.viewed == user.id }
                ?: Visit(newId("visit"), me.id, user.id).also { state.visits += it }
            visit.count += 1
            visit.lastViewedAt = now()
        }
        state.remoteProfileJson(user, me)
    }

    post("likes") { call ->
        state.like(call.userId, state.user(call.body.str("toUserId").orEmpty()).id)
    }

    get("likes/sent") { call ->
        val items = state.likes.filter { it.from == call.userId }.reversed().map {
            mapOf("id" to it.id, "toUser" to state.partnerJson(state.user(it.to)), "createdAt" to it.createdAt)
        }
        page(items, call)
    }

    delete("likes/{toUserId}") { call ->
        val removed = state.likes.removeAll { it.from == call.userId && it.to == call.param("toUserId") }
        if (!removed) throw ApiError(404, "你还没有喜欢过 TA")
        mapOf("removed" to true)
    }

    post("conversations/direct") { call ->
        val partner = state.user(call.body.str("toUserId").orEmpty())
        if (partner.id == call.userId) throw ApiError(400, "不能和自己聊天")
        val conversation = state.conversationBetween(call.userId, partner.id)
        mapOf("conversationId" to conversation.id, "chatPermission" to state.chatPermission(conversation, call.userId))
    }

    post("conversations/greeting") { call ->
        val me = state.user(call.userId)
        val partner = state.user(call.body.str("toUserId").orEmpty())
        if (partner.id == me.id) throw ApiError(400, "不能和自己打招呼")
        val conversation = state.conversationBetween(me.id, partner.id)
        val message = state.sendMessage(conversation, me.id, "GREETING", "你好，我是${me.nickname}，很高兴认识你～")
        mapOf("conversationId" to conversation.id, "message" to state.messageJson(message))
    }
}
