/*
 * Serializable chat-sending permission state; defaults permit sending and leave the remaining
 * count null.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChatPermission(
    val isMatched: Boolean = false,
    val partnerHasReplied: Boolean = false,
    val canSend: Boolean = true,
    val remainingStrangerMessages: Int? = null,
    val ruleText: String = ""
)
