/*
 * Logs out through the repository, then calls onLogout; if logout throws, onLogout is skipped.
 */
package com.privatia.app.ui.screens.mine

import com.privatia.app.data.repository.AppRepository

internal suspend fun logoutAndNotify(repo: AppRepository, onLogout: () -> Unit) {
    repo.logout()
    onLogout()
}
