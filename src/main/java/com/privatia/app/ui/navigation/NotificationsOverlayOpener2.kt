package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

/**
 * Sets the notifications overlay, the same write as NotificationsOverlayOpener.
 */
internal class NotificationsOverlayOpener2(
    private val overlay: MutableState<Overlay>
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.Notifications
    }
}
