/*
 * Delegates to the repository's API me() call, the same request loginMe makes.
 */
package com.privatia.app.data.repository

internal suspend fun registerMe(repository: AppRepository) = repository.api.me()
