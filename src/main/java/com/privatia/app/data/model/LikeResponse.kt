package com.privatia.app.data.model

import kotlinx.serialization.Serializable

// 喜欢响应。
@Serializable
data class LikeResponse(
    val isMatched: Boolean = false,
    val matchId: String? = null,
    val conversationId: String? = null
)
