/*
 * Function object for a refresh click that starts a coroutine in the captured scope to reload the
 * notification summary into the shared state.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NotificationRefreshClick(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val state: MutableState<NotificationSummary>
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so the click itself never suspends and the refresh finishes
        // later within the scope's lifetime.
        scope.launch { refreshNotificationSummary(repo, state) }
    }
}
