/*
 * Logs out through the repository, then runs the callback; if logging out throws, the callback is
 * skipped.
 */
package com.privatia.app.ui.screens.mine

import com.privatia.app.data.repository.AppRepository

internal class MineScreenLogoutAction(
    private val repo: AppRepository,
    private val onLogout: () -> Unit,
) {
    suspend fun logout() {
        repo.logout()
        onLogout()
    }
}
