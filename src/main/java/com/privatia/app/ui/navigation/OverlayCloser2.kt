package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

/**
 * Sets the overlay to None. Repeated calls leave the state unchanged.
 */
internal class OverlayCloser2(
    private val overlay: MutableState<Overlay>
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.None
    }
}
