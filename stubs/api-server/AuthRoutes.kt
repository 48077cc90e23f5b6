/*
 * Stub API server: accounts and sessions (the auth endpoints).
 */
package com.privatia.stub

internal fun Router.authRoutes(state: StubState) {
    post("auth/register", open = true) { call ->
        val phone = call.body.str("phone").orEmpty()
        val password = call.body.str("password").orEmpty()
        val gender = call.body.str("gender")
        if (!Regex("1\\d{10}").matches(phone)) throw ApiError(400, "请输入正确的 11 位手机号")
        if (password.length < 6) throw ApiError(400, "密码至少 6 位")
        if (gender != "MALE" && gender != "FEMALE") throw ApiError(400, "请选择性别")
        if (state.users.values.any { it.phone == phone }) throw ApiError(409, "该手机号已注册，请直接登录")
        val user = User(newId("u"), phone, password, now())
        user.text["gender"] = gender
        user.text["nickname"] = call.body.str("nickname")?.takeIf { it.isNotBlank() } ?: "用户${phone.takeLast(4)}"
        state.users[user.id] = user
        loginResponse(state, user)
    }

    post("auth/password/login", open = true) { call ->
        val user = state.users.values.firstOrNull { it.phone == call.body.str("phone") }
        if (user == null || user.password != call.body.str("password")) throw ApiError(400, "手机号或密码错误")
        loginResponse(state, user)
    }

    post("auth/refresh", open = true) { call ->
        val old = state.sessions.firstOrNull { it.refreshToken == call.body.str("refreshToken") }
            ?: throw ApiError(401, "登录已过期，请重新登录")
        state.sessions -= old
        state.tokenPair(state.issueSession(old.userId))
    }

    get("auth/me") { call ->
        val user = state.user(call.userId)
        mapOf("id" to user.id, "phone" to user.phone, "profile" to state.profileJson(user), "photos" to state.photosJson(user))
    }

    post("auth/logout") { call ->
        state.sessions.removeAll { it.accessToken == call.accessToken }
        mapOf("loggedOut" to true)
    }
}

private fun loginResponse(state: StubState, user: User): Map<String, Any?> =
    state.tokenPair(state.issueSession(user.id)) + mapOf("user" to mapOf("id" to user.id, "phone" to user.phone))
