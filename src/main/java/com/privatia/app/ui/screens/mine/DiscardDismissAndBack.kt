/*
 * Callback that hides the discard dialog by clearing its state, then calls onBack.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState

internal class DiscardDismissAndBack(
    private val onBack: () -> Unit,
    private val showDiscardDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDiscardDialog.value = false
        onBack()
    }
}
