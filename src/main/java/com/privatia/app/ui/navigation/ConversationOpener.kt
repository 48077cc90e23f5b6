/*
 * Function object that opens a conversation by storing its id, closing any open overlay and
 * switching the main screen to the Messages tab.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState

internal class ConversationOpener(
    private val initialConversationId: MutableState<String>,
    private val overlay: MutableState<Overlay>,
    private val tab: MutableState<MainTab>
) : (String) -> Unit {
    override fun invoke(conversationId: String) {
        // The id is kept in shared state, so whichever screen reads it can pick up the requested
        // conversation.
        initialConversationId.value = conversationId
        overlay.value = Overlay.None
        tab.value = MainTab.Messages
    }
}
