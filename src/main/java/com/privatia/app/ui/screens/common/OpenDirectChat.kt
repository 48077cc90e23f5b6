/*
 * Opens a direct conversation with the profile's user and navigates to it by id. It then toasts
 * the returned permission rule text, or a default note when there is none.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository

internal suspend fun openDirectChat(
    repo: AppRepository,
    profile: MutableState<UserCardUi>,
    onOpenMessages: (String) -> Unit,
    onToast: (String) -> Unit,
) {
    try {
        // Navigation happens only after openDirect returns; any failure shows a toast instead.
        val conversation = repo.openDirect(profile.value.id)
        onOpenMessages(conversation.conversationId)
        onToast(conversation.chatPermission?.ruleText ?: "已进入私聊")
    } catch (e: Exception) {
        onToast(e.message ?: "无法发起私聊")
    }
}
