package com.privatia.app.data.model

import kotlinx.serialization.Serializable

/**
 * The wrapper of every server answer: code 0 with data on success, otherwise a readable message.
 */
@Serializable
data class ApiEnvelope<T>(
    val code: Int = 0,
    val message: String = "",
    val data: T? = null
)

@Serializable
data class PageData<T>(
    val items: List<T> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 50
)
