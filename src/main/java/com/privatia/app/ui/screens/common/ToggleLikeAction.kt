/*
 * Exposes toggleLike as a plain () -> Unit callback, and each call launches toggleLike in the
 * given scope. The shared liked and profile state is read when that coroutine runs, not when the
 * action is built.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ToggleLikeAction(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onToast: (String) -> Unit,
    private val liked: MutableState<Boolean>,
    private val profile: MutableState<UserCardUi>,
) : () -> Unit {
    override fun invoke() {
        launchToggleLike()
    }

    private fun launchToggleLike() {
        scope.launch {
            toggleLike(repo, onToast, liked, profile)
        }
    }
}
