/*
 * Serializable user photo list with an optional id, where a missing photos field decodes as an
 * empty list.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RemoteUserAssetsDto(
    val id: String? = null,
    val photos: List<UserPhotoDto> = emptyList()
)
