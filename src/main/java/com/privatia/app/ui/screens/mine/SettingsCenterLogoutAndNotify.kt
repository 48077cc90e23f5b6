package com.privatia.app.ui.screens.mine

import com.privatia.app.data.repository.AppRepository

internal suspend fun logoutAndNotify(
    repo: AppRepository,
    onLogout: () -> Unit,
): Unit {
    // Runs first, so onLogout fires only if the logout call returns without throwing.
    repo.logout()
    onLogout()
}
