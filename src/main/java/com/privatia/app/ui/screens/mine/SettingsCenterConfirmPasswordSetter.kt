package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

/**
 * The change action compares this value with the new password; the dismiss helper takes it too.
 */
internal class SettingsCenterConfirmPasswordSetter(
    private val confirmPassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        confirmPassword.value = it
    }
}
