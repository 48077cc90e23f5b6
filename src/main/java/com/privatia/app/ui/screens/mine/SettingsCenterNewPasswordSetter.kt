/*
 * Writes each new-password edit into shared state, which the change action compares with the
 * confirmation.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class SettingsCenterNewPasswordSetter(
    private val newPassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        newPassword.value = it
    }
}
