/*
 * Function object that switches the main screen to the given tab by writing it into the shared tab
 * state.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class MainTabSelector(
    private val tab: MutableState<MainTab>
) : (MainTab) -> Unit {
    override fun invoke(it: MainTab) {
        tab.value = it
    }
}
