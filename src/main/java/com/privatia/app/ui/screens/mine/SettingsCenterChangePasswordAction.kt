/*
 * Checks the password-change form and sends it. If the new and confirmation entries differ, a
 * toast appears and no request is made. Otherwise a coroutine on the given scope calls the
 * repository with the field values. On success the shared dismiss helper runs before the toast and
 * logout. Any exception shows its message as a toast and leaves the dialog open.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SettingsCenterChangePasswordAction(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onToast: (String) -> Unit,
    private val onLogout: () -> Unit,
    private val currentPassword: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val showPassword: MutableState<Boolean>,
    private val confirmPassword: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Two empty fields count as equal, so they pass this check.
        if (newPassword.value != confirmPassword.value) {
            onToast("两次输入的新密码不一致")
            return
        }
        scope.launch {
            try {
                repo.changePassword(currentPassword.value, newPassword.value)
                // This runs before onLogout, so the typed passwords do not stay in state after
                // sign-out.
                settingsCenterDismissPasswordDialog(showPassword, currentPassword, newPassword, confirmPassword)
                // A changed password invalidates the session, so the user has to sign in again.
                onToast("密码修改成功，请重新登录")
                onLogout()
            } catch (e: Exception) {
                onToast(e.message ?: "密码修改失败")
            }
        }
    }
}
