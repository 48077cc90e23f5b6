/*
 * Function object that opens the activity overlay by writing the given item into the shared
 * overlay state, replacing any overlay already shown.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.ActivityItem

internal class ActivityOverlayOpener(
    private val overlay: MutableState<Overlay>
) : (ActivityItem) -> Unit {
    override fun invoke(it: ActivityItem) {
        overlay.value = Overlay.Activity(it)
    }
}
