/*
 * Function object that opens the membership overlay by replacing the current overlay state,
 * whatever overlay was shown before.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MembershipOverlayOpener(
    private val overlay: MutableState<Overlay>
) : () -> Unit {
    override fun invoke() {
        overlay.value = Overlay.Membership
    }
}
