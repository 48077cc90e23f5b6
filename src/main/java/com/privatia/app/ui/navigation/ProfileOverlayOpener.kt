/*
 * Function object that opens the profile overlay for the given user card by storing that card in
 * the overlay state.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi

internal class ProfileOverlayOpener(
    private val overlay: MutableState<Overlay>
) : (UserCardUi) -> Unit {
    override fun invoke(it: UserCardUi) {
        overlay.value = Overlay.Profile(it)
    }
}
