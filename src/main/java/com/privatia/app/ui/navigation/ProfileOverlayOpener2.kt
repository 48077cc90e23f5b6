package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi

/**
 * Opens the profile overlay for a user card, replacing the current overlay.
 */
internal class ProfileOverlayOpener2(
    private val overlay: MutableState<Overlay>
) : (UserCardUi) -> Unit {
    override fun invoke(it: UserCardUi) {
        overlay.value = Overlay.Profile(it)
    }
}
