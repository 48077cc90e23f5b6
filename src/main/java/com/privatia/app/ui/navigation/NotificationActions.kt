/*
 * Turns a notification's route string into navigation by writing into the overlay and tab states
 * that the caller owns, so the screen that reads them recomposes. Most routes switch state at
 * once. A profile route loads the user first in the caller's scope and changes the overlay only if
 * that load succeeds. refreshNotificationSummary reloads the badge counts into its own state.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.data.model.toUi
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Follows a notification's action route: messages, membership, verification, activity:<id> or
// profile:<userId>. Other routes do nothing.
internal fun handleNotificationAction(
    onToast: (String) -> Unit,
    scope: CoroutineScope,
    overlayState: MutableState<Overlay>,
    tabState: MutableState<MainTab>,
    repo: AppRepository,
    route: String,
) {
    // These delegated variables write straight through to the caller's MutableState objects, so
    // each assignment below is a visible navigation change.
    var overlay by overlayState
    var tab by tabState
    when {
        route == "messages" -> {
            // The overlay is cleared before the tab changes, because only Overlay.None shows the
            // selected tab.
            overlay = Overlay.None
            tab = MainTab.Messages
        }
        // The current tab stays underneath, so closing the membership overlay returns to it.
        route == "membership" -> overlay = Overlay.Membership
        route == "verification" -> {
            overlay = Overlay.None
            tab = MainTab.Mine
            onToast("请在“我的－认证中心”继续处理")
        }
        // Only the Activity tab is opened; the id after the colon is not used here.
        route.startsWith("activity:") -> {
            overlay = Overlay.None
            tab = MainTab.Activity
        }
        route.startsWith("profile:") -> {
            scope.launch {
                // For example, "profile:u42" gives "u42". If the load throws, the overlay stays as
                // it was and the error message is shown instead.
                val userId = route.substringAfter(':')
                try {
                    overlay = Overlay.Profile(repo.profile(userId).toUi())
                } catch (e: Exception) {
                    onToast(e.message ?: "资料加载失败")
                }
            }
        }
    }
}

internal suspend fun refreshNotificationSummary(repo: AppRepository, state: MutableState<NotificationSummary>) {
    try {
        state.value = repo.notificationSummary()
    } catch (e: Exception) {
        // Keep the previous summary when loading fails.
    }
}
