/*
 * Writes each edit of the current-password field into shared state, which the change action reads
 * when it calls the repository.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class SettingsCenterCurrentPasswordSetter(
    private val currentPassword: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        currentPassword.value = it
    }
}
