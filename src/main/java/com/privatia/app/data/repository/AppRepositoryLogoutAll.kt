/*
 * Forwards to the repository's API logoutAll() call, returning whatever that call yields.
 */
package com.privatia.app.data.repository

internal suspend fun logoutAllRequest(repository: AppRepository) = repository.api.logoutAll()
