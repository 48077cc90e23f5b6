/*
 * Converts profile and conversation-partner DTOs into the shared UserCardUi card model. Both
 * mappers pick an avatar photo the same way and pass its URL through resolveMediaUrl. That
 * function makes relative media paths absolute using the API base URL. A separate helper renders
 * JSON price values as display text.
 */
package com.privatia.app.data.model

import com.privatia.app.data.api.apiBaseUrl
import kotlinx.serialization.json.JsonElement

/**
 * A blank nickname becomes an empty string. The avatar comes from the first photo flagged primary;
 * if that yields no URL, the first photo is used instead.
 */
fun RemoteProfileDto.toUi(): UserCardUi {
    return UserCardUi(
        id = userId,
        nickname = nickname.takeIf { it.isNotBlank() } ?: "",
        gender = gender,
        age = age,
        height = height,
        city = city,
        district = district,
        occupation = occupation,
        education = education,
        bio = bio,
        avatarUrl = user?.photos?.firstOrNull { it.isPrimary == true }?.url.resolveMediaUrl()
            ?: user?.photos?.firstOrNull()?.url.resolveMediaUrl(),
        isOnline = isOnline,
        completeness = completeness,
        hometown = hometown,
        industry = industry,
        incomeRange = incomeRange,
        maritalStatus = maritalStatus,
        heartbeatSignal = heartbeatSignal,
        interests = interests,
        partnerExpectations = partnerExpectations,
        matchReasons = matchReasons,
        recommendScore = recommendScore,
    )
}

/**
 * With no profile, every profile field is null, and interests fall back to an empty list. isOnline
 * is always false here.
 */
fun ConversationPartnerDto.toUi(): UserCardUi {
    return UserCardUi(
        id = id,
        nickname = profile?.nickname?.takeIf { it.isNotBlank() } ?: "",
        gender = profile?.gender,
        age = profile?.age,
        height = profile?.height,
        city = profile?.city,
        district = profile?.district,
        occupation = profile?.occupation,
        education = profile?.education,
        bio = profile?.bio,
        avatarUrl = photos?.firstOrNull { it.isPrimary == true }?.url.resolveMediaUrl()
            ?: photos?.firstOrNull()?.url.resolveMediaUrl(),
        isOnline = false,
        completeness = profile?.completeness,
        hometown = profile?.hometown,
        industry = profile?.industry,
        incomeRange = profile?.incomeRange,
        maritalStatus = profile?.maritalStatus,
        heartbeatSignal = profile?.heartbeatSignal,
        interests = profile?.interests ?: emptyList(),
        partnerExpectations = profile?.partnerExpectations,
    )
}

/**
 * Null or blank input yields null, and http/https URLs pass through after trimming.
 */
fun String?.resolveMediaUrl(): String? {
    val raw = this?.trim().orEmpty()
    if (raw.isBlank()) return null
    if (raw.startsWith("http://") || raw.startsWith("https://")) return raw
    // Relative paths are resolved against the API server's origin
    val baseOrigin = apiBaseUrl().substringBefore("/api/")
    return if (raw.startsWith("//")) {
        "http:$raw"
    } else if (raw.startsWith("/")) {
        "$baseOrigin$raw"
    } else {
        "$baseOrigin/$raw"
    }
}

/**
 * Null shows "-"; otherwise the raw JSON text is used, so a JSON string keeps its quotes and
 * JsonNull prints "null".
 */
fun JsonElement?.asDisplayPrice(): String {
    if (this == null) return "-"
    return toString()
}
