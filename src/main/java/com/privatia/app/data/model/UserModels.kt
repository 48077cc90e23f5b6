/*
 * Serializable user shapes the server sends and accepts (photos, other users, full profiles,
 * profile updates, readiness, stats, preferences, verification and block lists), plus UserCardUi,
 * the unserialized form the screens display. RemoteProfileDto and UserCardUi share most field
 * names and defaults. resolveMediaUrl gives the String? extension of the same name a
 * plain-function form.
 */
package com.privatia.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * isPrimary is nullable, so a photo without the flag reads as null rather than false, and callers
 * must decide how to treat it.
 */
@Serializable
data class UserPhotoDto(
    val id: String? = null,
    val url: String? = null,
    val isPrimary: Boolean? = null
)

/**
 * Another user as lists show them: the account id with its profile and photos.
 */
@Serializable
data class ConversationPartnerDto(
    val id: String,
    val profile: UserProfileDto? = null,
    val photos: List<UserPhotoDto>? = null
)

/**
 * Only userId is required. When absent, nickname decodes to an empty string, isOnline to false and
 * both lists to empty, while the other fields stay null. partnerExpectations keeps the raw JSON
 * value whatever its shape, and the user's media sits in the nested user object rather than on the
 * profile.
 */
@Serializable
data class RemoteProfileDto(
    val userId: String,
    val nickname: String = "",
    val gender: String? = null,
    val age: Int? = null,
    val height: Int? = null,
    val city: String? = null,
    val district: String? = null,
    val occupation: String? = null,
    val education: String? = null,
    val bio: String? = null,
    val user: RemoteUserAssetsDto? = null,
    val isOnline: Boolean = false,
    val completeness: Int? = null,
    val hometown: String? = null,
    val industry: String? = null,
    val incomeRange: String? = null,
    val maritalStatus: String? = null,
    val heartbeatSignal: String? = null,
    val interests: List<String> = emptyList(),
    val partnerExpectations: JsonElement? = null,
    val matchReasons: List<String> = emptyList(),
    val recommendScore: Double? = null
)

/**
 * A user as the screens show one, built from any of the server's user shapes.
 */
data class UserCardUi(
    val id: String,
    val nickname: String,
    val gender: String?,
    val age: Int?,
    val height: Int?,
    val city: String?,
    val district: String?,
    val occupation: String?,
    val education: String?,
    val bio: String?,
    val avatarUrl: String?,
    val isOnline: Boolean = false,
    val completeness: Int? = null,
    val hometown: String? = null,
    val industry: String? = null,
    val incomeRange: String? = null,
    val maritalStatus: String? = null,
    val heartbeatSignal: String? = null,
    val interests: List<String> = emptyList(),
    val partnerExpectations: JsonElement? = null,
    val matchReasons: List<String> = emptyList(),
    val recommendScore: Double? = null
)

/**
 * Every field is optional: only the fields given are changed.
 */
@Serializable
data class UpdateProfileRequest(
    val nickname: String? = null,
    val gender: String? = null,
    val birthday: String? = null,
    val height: Int? = null,
    val city: String? = null,
    val district: String? = null,
    val hometown: String? = null,
    val education: String? = null,
    val occupation: String? = null,
    val industry: String? = null,
    val incomeRange: String? = null,
    val maritalStatus: String? = null,
    val bio: String? = null,
    val heartbeatSignal: String? = null,
    val interests: List<String>? = null,
    @SerialName("schedule") val apiSchedule: Map<String, String>? = null
)

/**
 * With the defaults, an empty body reads as not ready at 0 completeness with nothing listed as
 * missing.
 */
@Serializable
data class ProfileReadiness(
    val ready: Boolean = false,
    val completeness: Int = 0,
    val missingFields: List<MissingProfileField> = emptyList()
)

/**
 * Every counter reads as 0 when the server omits it.
 */
@Serializable
data class MyStats(
    val visitorCount: Int = 0,
    val likesSent: Int = 0,
    val likesReceived: Int = 0,
    val matchCount: Int = 0,
    val activityCount: Int = 0
)

/**
 * Missing fields read as both notification kinds on and distance not hidden.
 */
@Serializable
data class UserPreferences(
    val messageNotifications: Boolean = true,
    val activityNotifications: Boolean = true,
    val hideDistance: Boolean = false
)

/**
 * type is required; a record without a status reads as NOT_STARTED.
 */
@Serializable
data class VerificationRecordDto(
    val type: String,
    val status: String = "NOT_STARTED",
    val submittedAt: String? = null
)

@Serializable
data class VerificationSummary(
    val records: List<VerificationRecordDto> = emptyList()
)

/**
 * blocked has no default, so an entry without the blocked user fails to decode.
 */
@Serializable
data class BlockedUserItem(
    val id: String = "",
    val blocked: ConversationPartnerDto,
    val createdAt: String? = null
)

// The plain-call form of String?.resolveMediaUrl().
fun resolveMediaUrl(raw: String?): String? = raw.resolveMediaUrl()
