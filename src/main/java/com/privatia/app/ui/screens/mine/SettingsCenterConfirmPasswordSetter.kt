package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

/**
 * The change request never reads this value; the dismiss helper takes it too.
 */
internal class SettingsCenterConfirmPasswordSetter(
    private val confirmPassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        confirmPassword.value = it
    }
}
