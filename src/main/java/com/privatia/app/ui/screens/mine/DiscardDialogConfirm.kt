/*
 * Hides the discard dialog by clearing its shared visibility flag, then runs the back navigation
 * callback.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

private class DiscardDialogConfirm(
    private val onBack: () -> Unit,
    private val showDiscardDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDiscardDialog.value = false
        onBack()
    }
}
