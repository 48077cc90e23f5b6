/*
 * Sends a like through the repository; only on success does it add the id to the shared liked set,
 * open messages on a match and toast the outcome.
 */
package com.privatia.app.ui.screens.discover

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository

internal suspend fun sendLike(
    repo: AppRepository,
    user: UserCardUi,
    onOpenMessages: () -> Unit,
    onToast: (String) -> Unit,
    likedUserIds: MutableState<Set<String>>
) {
    val result = try {
        repo.likeUser(user.id)
    } catch (e: Exception) {
        onToast(e.message ?: "发送失败")
        // Returning here leaves the id out of the liked set, so a later tap can retry.
        return
    }
    try {
        likedUserIds.value = likedUserIds.value + user.id
        if (result.isMatched) {
            onOpenMessages()
        }
        onToast(
            if (result.isMatched) {
                "已匹配，去和 TA 聊聊吧"
            } else {
                "心动信号已发出"
            }
        )
    } catch (e: Exception) {
        onToast(e.message ?: "发送失败")
    }
}
