/*
 * Stub API server: activities and registrations (a paid one stays pending and unpaid).
 */
package com.privatia.stub

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

private fun StubState.activity(id: String): JsonObject =
    activities.firstOrNull { it.str("id") == id } ?: throw ApiError(404, "活动不存在")

/** ActivityItem: the seeded activity with its live registration count. */
private fun StubState.activityJson(activity: JsonObject): Map<String, Any?> =
    activity.filterKeys { it != "baseCount" } + mapOf(
        "registeredCount" to (activity.int("baseCount") ?: 0) + registrations.count { it.activityId == activity.str("id") },
    )

private fun JsonObject.price(): Double = (this["price"] as? JsonPrimitive)?.doubleOrNull ?: 0.0

internal fun Router.activityRoutes(state: StubState) {
    get("activities") { call ->
        page(state.activities.sortedBy { it.str("startTime") }.map { state.activityJson(it) }, call)
    }

    post("activities/{id}/register") { call ->
        val activity = state.activity(call.param("id"))
        val id = activity.str("id")!!
        if (state.registrations.any { it.userId == call.userId && it.activityId == id }) throw ApiError(409, "你已报名该活动")
        val title = activity.str("title")
        val paid = activity.price() > 0
        val orderId = if (paid) newId("order") else null
        state.registrations += StubState.Registration(newId("reg"), call.userId, id, if (paid) "PENDING_PAYMENT" else "REGISTERED", orderId, now())
        val message = if (paid) {
            "报名申请已提交，需支付 ¥${activity["price"]}，付款确认后保留名额"
        } else {
            "报名成功：$title"
        }
        state.notify(call.userId, "ACTIVITY_REGISTERED", "活动报名", "$title：$message", "activity:$id", "ACTIVITY")
        mapOf("orderId" to orderId, "needPayment" to paid, "message" to message)
    }

    delete("activities/{id}/register") { call ->
        val id = state.activity(call.param("id")).str("id")
        val removed = state.registrations.removeAll { it.userId == call.userId && it.activityId == id }
        if (!removed) throw ApiError(404, "你还没有报名该活动")
        mapOf("cancelled" to true)
    }

    get("activities/my/registrations") { call ->
        val items = state.registrations.filter { it.userId == call.userId }.reversed().map {
            mapOf("id" to it.id, "status" to it.status, "activity" to state.activityJson(state.activity(it.activityId)))
        }
        page(items, call)
    }
}
