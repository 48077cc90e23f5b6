/*
 * Stub API server: my own profile, its stats, visitors, readiness and photos.
 */
package com.privatia.stub

internal fun Router.mineRoutes(state: StubState) {
    put("profiles/me") { call ->
        val user = state.user(call.userId)
        call.body.str("gender")?.let { if (it != "MALE" && it != "FEMALE") throw ApiError(400, "请选择性别") }
        call.body.int("height")?.let { if (it !in 140..220) throw ApiError(400, "身高请填写 140 至 220 厘米") }
        call.body.str("nickname")?.let { if (it.isBlank()) throw ApiError(400, "昵称不能为空") }
        state.updateProfile(user, call.body)
        state.profileJson(user)
    }

    get("profiles/me/stats") { call ->
        val me = call.userId
        mapOf(
            "visitorCount" to state.visits.count { it.viewed == me },
            "likesSent" to state.likes.count { it.from == me },
            "likesReceived" to state.likes.count { it.to == me },
            "matchCount" to state.matches.count { it.a == me || it.b == me },
            "activityCount" to state.registrations.count { it.userId == me },
        )
    }

    get("profiles/me/visitors") { call ->
        val items = state.visits.filter { it.viewed == call.userId }.sortedByDescending { it.lastViewedAt }.map {
            mapOf(
                "id" to it.id,
                "viewCount" to it.count,
                "lastViewedAt" to it.lastViewedAt,
                "viewer" to state.partnerJson(state.user(it.viewer)),
            )
        }
        page(items, call)
    }

    get("profiles/me/readiness") { call ->
        val user = state.user(call.userId)
        mapOf(
            "ready" to user.missingFields.isEmpty(),
            "completeness" to user.completeness,
            "missingFields" to user.missingFields.map { mapOf("key" to it, "label" to REQUIRED_FIELDS[it]) },
        )
    }

    post("photos/upload") { call ->
        val user = state.user(call.userId)
        val part = call.part("photo")?.takeIf { it.bytes.isNotEmpty() } ?: throw ApiError(400, "请选择要上传的照片")
        user.photos.forEach { it.isPrimary = false }
        val photo = Photo(newId("photo"), state.saveUpload(part), true)
        user.photos.add(0, photo)
        state.photoJson(photo)
    }
}
