package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

/**
 * Resets the overlay to None. This is harmless when none is open.
 */
internal class OverlayCloser3(
    private val overlay: MutableState<Overlay>
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.None
    }
}
