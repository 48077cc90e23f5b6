/*
 * Stub API server: verification, account security, blocked users, password and preferences.
 * Nothing here approves a verification: a submission stays PENDING.
 */
package com.privatia.stub

private fun StubState.verificationJson(user: User) = mapOf(
    "records" to user.verification.map { (type, status) ->
        mapOf("type" to type, "status" to status, "submittedAt" to user.verificationSubmittedAt[type])
    },
)

internal fun Router.accountRoutes(state: StubState) {
    get("verification") { call -> state.verificationJson(state.user(call.userId)) }

    post("verification/identity") { call ->
        val user = state.user(call.userId)
        val fullName = call.part("fullName")?.text?.trim().orEmpty()
        val idNumber = call.part("idNumber")?.text?.trim().orEmpty()
        if (fullName.length < 2) throw ApiError(400, "请填写真实姓名")
        if (!Regex("\\d{15}|\\d{17}[\\dXx]").matches(idNumber)) throw ApiError(400, "身份证号码格式不正确")
        val front = call.part("idCardFront")?.takeIf { it.bytes.isNotEmpty() } ?: throw ApiError(400, "请上传身份证人像面")
        state.saveUpload(front)
        call.part("idCardBack")?.let { state.saveUpload(it) }
        val workCard = call.part("workCard")?.let { state.saveUpload(it) }
        val submittedAt = now()
        listOfNotNull("REAL_NAME", if (workCard != null) "WORK" else null).forEach {
            user.verification[it] = "PENDING"
            user.verificationSubmittedAt[it] = submittedAt
        }
        state.notify(user.id, "VERIFICATION_SUBMITTED", "认证材料已提交", "实名认证审核中，结果会通过通知告诉你", "verification", "VERIFICATION")
        state.verificationJson(user)
    }

    get("settings/security") { call ->
        val user = state.user(call.userId)
        mapOf(
            "phoneMasked" to user.phone.take(3) + "****" + user.phone.takeLast(4),
            "hasPassword" to user.password.isNotEmpty(),
            "lastLoginAt" to user.lastLoginAt,
            "accountCreatedAt" to user.createdAt,
            "activeSessions" to state.sessions.count { it.userId == user.id && it.expiresAt > System.currentTimeMillis() },
            "blockedCount" to state.blocks.count { it.blocker == user.id },
            "realNameStatus" to user.verification.getValue("REAL_NAME"),
        )
    }

    get("blocks") { call ->
        val items = state.blocks.filter { it.blocker == call.userId }.map {
            mapOf("id" to it.id, "blocked" to state.partnerJson(state.user(it.blocked)), "createdAt" to it.createdAt)
        }
        page(items, call, 100)
    }

    delete("blocks/{blockedId}") { call ->
        val removed = state.blocks.removeAll { it.blocker == call.userId && it.blocked == call.param("blockedId") }
        if (!removed) throw ApiError(404, "该用户不在屏蔽列表中")
        mapOf("unblocked" to true)
    }

    post("settings/logout-all") { call ->
        val ended = state.sessions.count { it.userId == call.userId }
        state.sessions.removeAll { it.userId == call.userId }
        mapOf("endedSessions" to ended)
    }

    put("settings/password") { call ->
        val user = state.user(call.userId)
        if (call.body.str("currentPassword") != user.password) throw ApiError(400, "当前密码不正确")
        val newPassword = call.body.str("newPassword").orEmpty()
        if (newPassword.length < 6) throw ApiError(400, "新密码至少 6 位")
        user.password = newPassword
        state.sessions.removeAll { it.userId == user.id }
        mapOf("changed" to true)
    }

    get("settings/preferences") { call -> state.user(call.userId).preferences }

    put("settings/preferences") { call ->
        val user = state.user(call.userId)
        user.preferences = call.body
        user.preferences
    }
}
