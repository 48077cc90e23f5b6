/*
 * Only sets the shared flag to false, so the logout-all prompt closes without logging anything
 * out.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

// Hides the logout-all confirmation.
internal class SafetyCenterLogoutAllAction(
    private val showLogoutAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLogoutAll.value = false
    }
}
