/*
 * Declares the backend's HTTP endpoints as a Retrofit interface of suspend functions, covering
 * auth, profiles, recommendations, likes, matches, conversations, membership, verification,
 * notifications, activities, settings and blocks. Every call returns the ApiEnvelope wrapper
 * rather than the payload, so callers pass it through unwrap to get the data, or an ApiException
 * on HTTP errors, a non-zero code or missing data. Paths have no leading slash, so Retrofit
 * resolves them relative to the configured base URL.
 */
package com.privatia.app.data.api

import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.ActivityRegistrationItem
import com.privatia.app.data.model.ActivityRegistrationResponse
import com.privatia.app.data.model.ApiEnvelope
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
import com.privatia.app.data.model.LoginResponse
import com.privatia.app.data.model.MatchItem
import com.privatia.app.data.model.MembershipApplication
import com.privatia.app.data.model.MembershipApplicationRequest
import com.privatia.app.data.model.MembershipPlan
import com.privatia.app.data.model.MembershipStatus
import com.privatia.app.data.model.MessagesResponse
import com.privatia.app.data.model.MyStats
import com.privatia.app.data.model.NotificationPage
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.data.model.PageData
import com.privatia.app.data.model.PasswordLoginRequest
import com.privatia.app.data.model.ProfileReadiness
import com.privatia.app.data.model.RecommendationResponse
import com.privatia.app.data.model.RefreshTokenRequest
import com.privatia.app.data.model.RegisterRequest
import com.privatia.app.data.model.RemoteProfileDto
import com.privatia.app.data.model.SecurityOverview
import com.privatia.app.data.model.SendMessageRequest
import com.privatia.app.data.model.SentLikeItem
import com.privatia.app.data.model.TokenResponse
import com.privatia.app.data.model.UpdateProfileRequest
import com.privatia.app.data.model.UserPhotoDto
import com.privatia.app.data.model.UserPreferences
import com.privatia.app.data.model.UserProfileDto
import com.privatia.app.data.model.VerificationSummary
import com.privatia.app.data.model.VisitorItem
import kotlinx.serialization.json.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit generates the implementation at runtime; the Kotlin default arguments on the paged
 * methods let Kotlin callers omit page and pageSize.
 */
interface PrivaTiaApi {
    /**
     * Register and password login share the LoginResponse shape, so one piece of code can handle
     * both flows after unwrap.
     */
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): ApiEnvelope<LoginResponse>

    @POST("auth/password/login")
    suspend fun passwordLogin(@Body body: PasswordLoginRequest): ApiEnvelope<LoginResponse>

    @POST("auth/refresh")
    suspend fun refresh(@Body body: RefreshTokenRequest): ApiEnvelope<TokenResponse>

    @GET("auth/me")
    suspend fun me(): ApiEnvelope<AuthMeResponse>

    /**
     * The map of flags is only an acknowledgement; unwrap fails only when the map is absent and
     * never inspects its contents.
     */
    @POST("auth/logout")
    suspend fun logout(): ApiEnvelope<Map<String, Boolean>>

    @GET("profiles/{id}")
    suspend fun profile(@Path("id") id: String): ApiEnvelope<RemoteProfileDto>

    @GET("profiles/me/readiness")
    suspend fun profileReadiness(): ApiEnvelope<ProfileReadiness>

    @GET("profiles/me/stats")
    suspend fun myStats(): ApiEnvelope<MyStats>

    /**
     * Paged endpoints default to page 1 with 50 items, so a plain visitors() call fetches only the
     * first 50; any further items need explicit page values.
     */
    @GET("profiles/me/visitors")
    suspend fun visitors(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50,
    ): ApiEnvelope<PageData<VisitorItem>>

    @GET("recommendations/daily")
    suspend fun dailyRecommendations(@Query("mode") mode: String = "recommend"): ApiEnvelope<RecommendationResponse>

    /**
     * A like is created with a request body and undone by removeLike at the end of this interface,
     * which takes the target user id in the path.
     */
    @POST("likes")
    suspend fun createLike(@Body body: CreateLikeRequest): ApiEnvelope<LikeResponse>

    @GET("likes/sent")
    suspend fun sentLikes(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50,
    ): ApiEnvelope<PageData<SentLikeItem>>

    @GET("matches")
    suspend fun matches(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50,
    ): ApiEnvelope<PageData<MatchItem>>

    @GET("conversations")
    suspend fun conversations(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50,
    ): ApiEnvelope<PageData<ConversationItem>>

    /**
     * openDirect and greeting both take a GreetingRequest but use different paths and return
     * different response types, so the same request object can serve either call.
     */
    @POST("conversations/direct")
    suspend fun openDirect(@Body body: GreetingRequest): ApiEnvelope<DirectConversationResponse>

    /**
     * Messages are fetched by a limit count rather than by page, requesting 50 by default.
     */
    @GET("conversations/{id}/messages")
    suspend fun messages(
        @Path("id") id: String,
        @Query("limit") limit: Int = 50,
    ): ApiEnvelope<MessagesResponse>

    @POST("conversations/{id}/messages")
    suspend fun sendMessage(
        @Path("id") id: String,
        @Body body: SendMessageRequest,
    ): ApiEnvelope<ChatMessageItem>

    /**
     * Uses PUT on the conversation's read path; the id must be the same conversation id that
     * messages and sendMessage use.
     */
    @PUT("conversations/{id}/read")
    suspend fun markConversationRead(@Path("id") id: String): ApiEnvelope<Map<String, Boolean>>

    @POST("conversations/greeting")
    suspend fun greeting(@Body body: GreetingRequest): ApiEnvelope<GreetingResponse>

    @GET("membership/me")
    suspend fun membershipStatus(): ApiEnvelope<MembershipStatus>

    @GET("membership/plans")
    suspend fun membershipPlans(): ApiEnvelope<List<MembershipPlan>>

    @POST("membership/applications")
    suspend fun submitMembershipApplication(
        @Body body: MembershipApplicationRequest,
    ): ApiEnvelope<MembershipApplication>

    @GET("verification")
    suspend fun verificationSummary(): ApiEnvelope<VerificationSummary>

    @Multipart
    @POST("verification/identity")
    suspend fun submitIdentityVerification(
        @Part("fullName") fullName: RequestBody,
        @Part("idNumber") idNumber: RequestBody,
        @Part("company") company: RequestBody?,
        @Part("occupation") occupation: RequestBody?,
        @Part idCardFront: MultipartBody.Part,
        @Part idCardBack: MultipartBody.Part?,
        @Part workCard: MultipartBody.Part?,
    ): ApiEnvelope<VerificationSummary>

    @GET("notifications/summary")
    suspend fun notificationSummary(): ApiEnvelope<NotificationSummary>

    /**
     * Notifications use a smaller default page of 30 and come back as a NotificationPage instead
     * of the generic PageData.
     */
    @GET("notifications")
    suspend fun notifications(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 30,
    ): ApiEnvelope<NotificationPage>

    @PUT("notifications/read-all")
    suspend fun markAllNotificationsRead(): ApiEnvelope<Map<String, Boolean>>

    @PUT("notifications/{id}/read")
    suspend fun markNotificationRead(@Path("id") id: String): ApiEnvelope<Map<String, Boolean>>

    @GET("activities")
    suspend fun activities(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50,
    ): ApiEnvelope<PageData<ActivityItem>>

    /**
     * Registering and cancelling share this path and differ only in method, POST to join and
     * DELETE to withdraw; the cancel response is kept as raw JSON elements.
     */
    @POST("activities/{id}/register")
    suspend fun registerActivity(@Path("id") id: String): ApiEnvelope<ActivityRegistrationResponse>

    @DELETE("activities/{id}/register")
    suspend fun cancelActivity(@Path("id") id: String): ApiEnvelope<Map<String, JsonElement>>

    @GET("activities/my/registrations")
    suspend fun myActivityRegistrations(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 50,
    ): ApiEnvelope<PageData<ActivityRegistrationItem>>

    /**
     * Sends the edited fields in the body and returns the result as a UserProfileDto, a different
     * type from the RemoteProfileDto that profile(id) returns.
     */
    @PUT("profiles/me")
    suspend fun updateMyProfile(@Body body: UpdateProfileRequest): ApiEnvelope<UserProfileDto>

    /**
     * The photo part must be built with its own form-data name and body, because the annotation
     * supplies none.
     */
    @Multipart
    @POST("photos/upload")
    suspend fun uploadPhoto(@Part photo: MultipartBody.Part): ApiEnvelope<UserPhotoDto>

    @GET("settings/security")
    suspend fun securityOverview(): ApiEnvelope<SecurityOverview>

    @GET("settings/preferences")
    suspend fun preferences(): ApiEnvelope<UserPreferences>

    @PUT("settings/preferences")
    suspend fun updatePreferences(@Body body: UserPreferences): ApiEnvelope<UserPreferences>

    /**
     * Password change and logout-all answer with loosely typed JSON maps, so callers read fields
     * by key when they need any.
     */
    @PUT("settings/password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): ApiEnvelope<Map<String, JsonElement>>

    @POST("settings/logout-all")
    suspend fun logoutAll(): ApiEnvelope<Map<String, JsonElement>>

    /**
     * Blocked users use a larger default page of 100; unblock removes one entry by its blockedId.
     */
    @GET("blocks")
    suspend fun blockedUsers(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 100,
    ): ApiEnvelope<PageData<BlockedUserItem>>

    @DELETE("blocks/{blockedId}")
    suspend fun unblock(@Path("blockedId") blockedId: String): ApiEnvelope<Map<String, Boolean>>

    @DELETE("likes/{toUserId}")
    suspend fun removeLike(@Path("toUserId") toUserId: String): ApiEnvelope<Map<String, Boolean>>
}
