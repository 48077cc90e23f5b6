/*
 * Function object that opens the notifications overlay by replacing the current overlay state with
 * Notifications.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class NotificationsOverlayOpener(
    private val overlay: MutableState<Overlay>
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.Notifications
    }
}
