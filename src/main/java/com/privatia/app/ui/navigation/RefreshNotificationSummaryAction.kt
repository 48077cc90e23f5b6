/*
 * Suspending wrapper that passes the repository and summary state to refreshNotificationSummary,
 * so callers must run it inside a coroutine.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.data.repository.AppRepository

internal suspend fun refreshNotificationSummaryAction(
    repo: AppRepository,
    state: MutableState<NotificationSummary>
) = refreshNotificationSummary(repo, state)
