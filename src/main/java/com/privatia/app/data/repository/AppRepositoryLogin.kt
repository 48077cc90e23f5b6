/*
 * Delegates login to the repository's API me() call and returns its result.
 */
package com.privatia.app.data.repository

internal suspend fun loginMe(repository: AppRepository) = repository.api.me()
