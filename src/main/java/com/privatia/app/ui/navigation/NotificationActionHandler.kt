/*
 * Function object that hands a notification action string to handleNotificationAction, together
 * with the toast callback, coroutine scope, overlay and tab state and repository it was built
 * with.
 */
package com.privatia.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope

internal class NotificationActionHandler(
    private val onToast: (String) -> Unit,
    private val scope: CoroutineScope,
    private val overlay: MutableState<Overlay>,
    private val tab: MutableState<MainTab>,
    private val repo: AppRepository
) : (String) -> Unit {
    /**
     * The expression body must produce Unit, because this overrides the (String) -> Unit function
     * type.
     */
    override fun invoke(action: String) = handleNotificationAction(
        onToast,
        scope,
        overlay,
        tab,
        repo,
        action
    )
}
