/*
 * Callback that hides the discard dialog by setting its shared state to false.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class DiscardDismiss(
    private val showDiscardDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDiscardDialog.value = false
    }
}
