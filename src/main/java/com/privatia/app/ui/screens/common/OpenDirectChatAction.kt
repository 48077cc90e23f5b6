/*
 * Wraps openDirectChat as a no-argument callback. Each invocation launches a new coroutine in the
 * given scope, so repeated taps start separate requests. The profile's id is read when that
 * coroutine runs.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenDirectChatAction(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onOpenMessages: (String) -> Unit,
    private val onToast: (String) -> Unit,
    private val profile: MutableState<UserCardUi>,
) : () -> Unit {
    override fun invoke() {
        launchOpenDirect()
    }

    private fun launchOpenDirect() {
        scope.launch {
            openDirectChat(repo, profile, onOpenMessages, onToast)
        }
    }
}
