/*
 * Hides the discard dialog by clearing its shared visibility flag, with no navigation.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

private class DiscardDialogDismiss(
    private val showDiscardDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDiscardDialog.value = false
    }
}
