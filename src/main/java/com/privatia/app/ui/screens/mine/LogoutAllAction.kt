/*
 * Closes the logout-all prompt at once, then calls `repo.logoutAll()` in `scope`. `onLogout` runs
 * only if that call succeeds; on failure, a toast shows the exception message or a fixed fallback
 * text.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

import com.privatia.app.data.repository.AppRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LogoutAllAction(
    private val scope: CoroutineScope,
    private val showLogoutAll: MutableState<Boolean>,
    private val repo: AppRepository,
    private val onLogout: () -> Unit,
    private val onToast: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before launching, so the prompt closes even if the request later
        // fails.
        showLogoutAll.value = false
        scope.launch {
            try {
                repo.logoutAll()
                onLogout()
            } catch (e: Exception) {
                onToast(e.message ?: "操作失败")
            }
        }
    }
}
