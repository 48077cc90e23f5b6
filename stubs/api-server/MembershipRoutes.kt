/*
 * Stub API server: membership plans and applications. Nothing here approves an application.
 */
package com.privatia.stub

private fun StubState.applicationJson(application: StubState.Application) = mapOf(
    "id" to application.id,
    "planId" to application.planId,
    "status" to application.status,
    "createdAt" to application.createdAt,
)

internal fun Router.membershipRoutes(state: StubState) {
    get("membership/plans") { _ ->
        state.plans.sortedBy { it.int("sortOrder") ?: 0 }
    }

    get("membership/me") { call ->
        val latest = state.applications.lastOrNull { it.userId == call.userId }
        val approved = latest?.status == "APPROVED"
        mapOf(
            "tier" to if (approved) state.plans.firstOrNull { it.str("id") == latest?.planId }?.str("tier") else "FREE",
            "isMember" to approved,
            "latestApplication" to latest?.let { state.applicationJson(it) },
        )
    }

    post("membership/applications") { call ->
        val plan = state.plans.firstOrNull { it.str("id") == call.body.str("planId") } ?: throw ApiError(404, "会员方案不存在")
        if (state.applications.any { it.userId == call.userId && it.status == "PENDING" }) {
            throw ApiError(409, "你已有审核中的会员申请")
        }
        val application = StubState.Application(newId("app"), call.userId, plan.str("id")!!, "PENDING", now())
        state.applications += application
        state.notify(call.userId, "MEMBERSHIP_APPLICATION", "会员申请已提交", "${plan.str("name")}申请审核中", "membership", "MEMBERSHIP")
        state.applicationJson(application)
    }
}
