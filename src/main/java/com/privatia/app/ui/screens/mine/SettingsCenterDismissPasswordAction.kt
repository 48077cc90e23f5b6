/*
 * Closes the password dialog by handing all four state holders to the shared dismiss helper, which
 * the change action also calls after a successful update.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class SettingsCenterDismissPasswordAction(
    private val showPassword: MutableState<Boolean>,
    private val currentPassword: MutableState<String>,
    private val newPassword: MutableState<String>,
    private val confirmPassword: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        settingsCenterDismissPasswordDialog(showPassword, currentPassword, newPassword, confirmPassword)
    }
}
