/*
 * Flips the like state for the profile's user by removing an existing like or sending a new one.
 * liked changes only after the repository call returns without throwing. Every outcome, including
 * failure, is reported by toast.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository

internal suspend fun toggleLike(
    repo: AppRepository,
    onToast: (String) -> Unit,
    liked: MutableState<Boolean>,
    profile: MutableState<UserCardUi>,
) {
    try {
        if (liked.value) {
            repo.removeLike(profile.value.id)
            liked.value = false
            onToast("已取消喜欢")
        } else {
            val result = repo.likeUser(profile.value.id)
            liked.value = true
            // A match means the like was mutual.
            if (result.isMatched) {
                onToast("你们互相喜欢，已经开启私聊")
            } else {
                onToast("喜欢已发送")
            }
        }
    } catch (e: Exception) {
        onToast(e.message ?: "操作失败")
    }
}
