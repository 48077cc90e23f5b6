/*
 * Function object that closes any open overlay by setting the shared overlay state to None.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class OverlayCloser(
    private val overlay: MutableState<Overlay>
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.None
    }
}
