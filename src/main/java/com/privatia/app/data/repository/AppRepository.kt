/*
 * Gives the app's screens one suspend entry point per server operation on the remote API, passing
 * each call's response through unwrap and mostly returning it as is or just its item list. Session
 * state lives in TokenStore: register and login write it in two steps around a follow-up identity
 * request, while logout, changePassword and logoutAll clear it. Phone numbers are normalized to
 * digits before register and login send them. A few methods reshape results: recommendations are
 * filtered, identity verification builds multipart bodies, and membership plan failures are
 * rewrapped as ApiException.
 */
package com.privatia.app.data.repository

import com.privatia.app.data.api.ApiException
import com.privatia.app.data.api.PrivaTiaApi
import com.privatia.app.data.api.unwrap
import com.privatia.app.data.local.TokenStore
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.ActivityRegistrationItem
import com.privatia.app.data.model.ActivityRegistrationResponse
import com.privatia.app.data.model.AuthMeResponse
import com.privatia.app.data.model.BlockedUserItem
import com.privatia.app.data.model.ChangePasswordRequest
import com.privatia.app.data.model.ChatMessageItem
import com.privatia.app.data.model.ConversationItem
import com.privatia.app.data.model.CreateLikeRequest
import com.privatia.app.data.model.DirectConversationResponse
import com.privatia.app.data.model.GreetingRequest
import com.privatia.app.data.model.GreetingResponse
import com.privatia.app.data.model.LikeResponse
import com.privatia.app.data.model.MatchItem
import com.privatia.app.data.model.MembershipApplication
import com.privatia.app.data.model.MembershipApplicationRequest
import com.privatia.app.data.model.MembershipPlan
import com.privatia.app.data.model.MembershipStatus
import com.privatia.app.data.model.MessagesResponse
import com.privatia.app.data.model.MyStats
import com.privatia.app.data.model.NotificationPage
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.data.model.PasswordLoginRequest
import com.privatia.app.data.model.ProfileReadiness
import com.privatia.app.data.model.RecommendationResponse
import com.privatia.app.data.model.RegisterRequest
import com.privatia.app.data.model.RemoteProfileDto
import com.privatia.app.data.model.SecurityOverview
import com.privatia.app.data.model.SendMessageRequest
import com.privatia.app.data.model.SentLikeItem
import com.privatia.app.data.model.UpdateProfileRequest
import com.privatia.app.data.model.UserPhotoDto
import com.privatia.app.data.model.UserPreferences
import com.privatia.app.data.model.UserProfileDto
import com.privatia.app.data.model.VerificationSummary
import com.privatia.app.data.model.VisitorItem

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import kotlinx.serialization.json.JsonElement

class AppRepository(
    internal val api: PrivaTiaApi,
    private val tokenStore: TokenStore,
) {
    /**
     * The session is saved twice: first with the fresh tokens, the normalized phone and the
     * possibly null user id from the register response, before api.me() is called. Then it is
     * overwritten with the same tokens plus the phone, id and nickname that me returned. If me
     * throws, the first save stays in place.
     */
    suspend fun register(phone: String, password: String, gender: String): AuthMeResponse {
        val normalized = normalizePhone(phone)
        val login = unwrap { api.register(RegisterRequest(normalized, password, gender = gender)) }
        tokenStore.saveSession(login.accessToken, login.refreshToken, normalized, login.user?.id)
        val me = unwrap { api.me() }
        tokenStore.saveSession(login.accessToken, login.refreshToken, me.phone, me.id, me.profile?.nickname)
        return me
    }

    /**
     * Follows the same two-step save as register: the tokens and normalized phone are stored
     * first, then replaced by the phone, id and nickname from api.me().
     */
    suspend fun login(phone: String, password: String): AuthMeResponse {
        val normalized = normalizePhone(phone)
        val login = unwrap { api.passwordLogin(PasswordLoginRequest(normalized, password)) }
        tokenStore.saveSession(login.accessToken, login.refreshToken, normalized, login.user?.id)
        val me = unwrap { api.me() }
        tokenStore.saveSession(login.accessToken, login.refreshToken, me.phone, me.id, me.profile?.nickname)
        return me
    }

    suspend fun me(): AuthMeResponse = unwrap { api.me() }

    suspend fun logout() {
        // The local session is cleared even when the server call fails.
        try {
            // The response is not passed through unwrap, so neither a thrown error nor an error
            // result stops the local clear below.
            api.logout()
        } catch (_: Exception) {
        }
        tokenStore.clear()
    }

    suspend fun preferences(): UserPreferences = unwrap { api.preferences() }

    suspend fun updatePreferences(preferences: UserPreferences): UserPreferences =
        unwrap { api.updatePreferences(preferences) }

    suspend fun securityOverview(): SecurityOverview = unwrap { api.securityOverview() }

    suspend fun blockedUsers(): List<BlockedUserItem> = unwrap { api.blockedUsers() }.items

    suspend fun unblockUser(userId: String): Map<String, Boolean> = unwrap { api.unblock(userId) }

    /**
     * The local session is cleared only after unwrap returns; if the request fails, the exception
     * propagates and the stored tokens remain.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String) {
        unwrap { api.changePassword(ChangePasswordRequest(currentPassword, newPassword)) }
        tokenStore.clear()
    }

    /**
     * As with changePassword, tokens are cleared only when the server call succeeds.
     */
    suspend fun logoutAll() {
        unwrap { api.logoutAll() }
        tokenStore.clear()
    }

    /**
     * Drops every item whose nickname equals the fixed literal below and every item whose age is
     * null, zero or negative. For example, ages null, 0 and 27 leave only the 27 entry. All other
     * page fields are kept through copy.
     */
    suspend fun recommendationPage(mode: String = "recommend"): RecommendationResponse {
        val page = unwrap { api.dailyRecommendations(mode) }
        return page.copy(
            items = page.items.filter { item ->
                item.nickname != "系统管理员" && (item.age ?: 0) > 0
            },
        )
    }

    /**
     * Returns the already filtered list, so callers of either method see the same items.
     */
    suspend fun recommendations(mode: String = "recommend"): List<RemoteProfileDto> =
        recommendationPage(mode).items

    suspend fun activities(): List<ActivityItem> = unwrap { api.activities() }.items

    suspend fun registerActivity(id: String): ActivityRegistrationResponse =
        unwrap { api.registerActivity(id) }

    suspend fun myActivityRegistrations(): List<ActivityRegistrationItem> =
        unwrap { api.myActivityRegistrations() }.items

    suspend fun cancelActivity(id: String): Map<String, JsonElement> = unwrap { api.cancelActivity(id) }

    suspend fun profile(userId: String): RemoteProfileDto = unwrap { api.profile(userId) }

    suspend fun updateGender(gender: String): UserProfileDto {
        return unwrap { api.updateMyProfile(UpdateProfileRequest(gender = gender)) }
    }

    suspend fun updateProfile(request: UpdateProfileRequest): UserProfileDto {
        return unwrap { api.updateMyProfile(request) }
    }

    suspend fun profileReadiness(): ProfileReadiness = unwrap { api.profileReadiness() }

    suspend fun verificationSummary(): VerificationSummary = unwrap { api.verificationSummary() }

    /**
     * The multipart field name "photo" is passed to UploadFile.part; the same method names each
     * file part in submitIdentityVerification.
     */
    suspend fun uploadPhoto(file: UploadFile): UserPhotoDto = unwrap { api.uploadPhoto(file.part("photo")) }

    suspend fun submitIdentityVerification(
        fullName: String,
        idNumber: String,
        idCardFront: UploadFile,
        idCardBack: UploadFile?,
        workCard: UploadFile?,
        company: String?,
        occupation: String?,
    ): VerificationSummary {
        // The request bodies are built inside the unwrap block. Name and ID number are trimmed and
        // always sent. Company and occupation are trimmed and sent only when something remains, so
        // "  " or null both become a missing part. The back of the ID card and the work card are
        // optional file parts, while the front is required.
        return unwrap {
            val textType = "text/plain".toMediaType()
            val name = fullName.trim().toRequestBody(textType)
            val number = idNumber.trim().toRequestBody(textType)
            api.submitIdentityVerification(
                name,
                number,
                company?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody(textType),
                occupation?.trim()?.takeIf { it.isNotEmpty() }?.toRequestBody(textType),
                idCardFront.part("idCardFront"),
                idCardBack?.part("idCardBack"),
                workCard?.part("workCard"),
            )
        }
    }

    suspend fun myStats(): MyStats = unwrap { api.myStats() }

    suspend fun visitors(): List<VisitorItem> = unwrap { api.visitors() }.items

    suspend fun sentLikes(): List<SentLikeItem> = unwrap { api.sentLikes() }.items

    suspend fun matches(): List<MatchItem> = unwrap { api.matches() }.items

    suspend fun notifications(): NotificationPage = unwrap { api.notifications() }

    suspend fun notificationSummary(): NotificationSummary = unwrap { api.notificationSummary() }

    suspend fun markNotificationRead(id: String): Map<String, Boolean> {
        return unwrap { api.markNotificationRead(id) }
    }

    suspend fun markAllNotificationsRead(): Map<String, Boolean> {
        return unwrap { api.markAllNotificationsRead() }
    }

    /**
     * Any exception, including an ApiException already thrown by unwrap, is rethrown as a new
     * ApiException that keeps only the message. The fixed fallback text is used when that message
     * is null.
     */
    suspend fun membershipPlans(): List<MembershipPlan> = try {
        unwrap { api.membershipPlans() }
    } catch (exc: Exception) {
        throw ApiException(exc.message ?: "加载套餐失败")
    }

    suspend fun likeUser(userId: String): LikeResponse = unwrap { api.createLike(CreateLikeRequest(userId)) }

    suspend fun removeLike(userId: String): Map<String, Boolean> = unwrap { api.removeLike(userId) }

    suspend fun membershipStatus(): MembershipStatus = unwrap { api.membershipStatus() }

    suspend fun submitMembershipApplication(planId: String): MembershipApplication {
        return unwrap { api.submitMembershipApplication(MembershipApplicationRequest(planId)) }
    }

    suspend fun conversations(): List<ConversationItem> = unwrap { api.conversations() }.items

    /**
     * Uses the same endpoint as messagePage but keeps only the items; use messagePage when the
     * rest of MessagesResponse is needed.
     */
    suspend fun messages(conversationId: String): List<ChatMessageItem> = unwrap { api.messages(conversationId) }.items

    suspend fun messagePage(conversationId: String): MessagesResponse {
        return unwrap { api.messages(conversationId) }
    }

    suspend fun sendMessage(conversationId: String, content: String): ChatMessageItem {
        return unwrap { api.sendMessage(conversationId, SendMessageRequest(content = content)) }
    }

    /**
     * The response is discarded; only a failure from unwrap reaches the caller.
     */
    suspend fun markConversationRead(conversationId: String) {
        unwrap { api.markConversationRead(conversationId) }
    }

    suspend fun greeting(toUserId: String): GreetingResponse = unwrap { api.greeting(GreetingRequest(toUserId)) }

    /**
     * Sends the same GreetingRequest body as greeting, but to the endpoint that returns a direct
     * conversation.
     */
    suspend fun openDirect(toUserId: String): DirectConversationResponse =
        unwrap { api.openDirect(GreetingRequest(toUserId)) }

    // Keeps only digits and strips a leading "86" country code from 13-digit numbers.
    private fun normalizePhone(value: String): String {
        val digits = value.filter(Char::isDigit)
        return when {
            // Example: "+86 100 0000 0000" gives the digits "8610000000000", which has 13 digits
            // and starts with 86, so "10000000000" is returned. An 11-digit or 12-digit number is
            // returned as is, and input with no digits yields an empty string.
            digits.length == 13 && digits.startsWith("86") -> digits.drop(2)
            else -> digits
        }
    }
}
