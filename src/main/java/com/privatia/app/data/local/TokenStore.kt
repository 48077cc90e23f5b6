/*
 * Keeps the login session as string preferences: saveSession writes both tokens and any non-blank
 * profile fields in one edit, each getter reads a single snapshot, and clear wipes the store.
 * Login state depends on the access token alone.
 */
package com.privatia.app.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class TokenStore(private val context: Context) {
    private val accessKey = stringPreferencesKey("access_token")
    private val refreshKey = stringPreferencesKey("refresh_token")
    private val phoneKey = stringPreferencesKey("phone")
    private val userIdKey = stringPreferencesKey("user_id")
    private val nicknameKey = stringPreferencesKey("nickname")

    val accessTokenFlow: Flow<String?> = context.dataStore.data.map { it[accessKey] }
    /**
     * A stored but blank token such as "" still reads as logged out, the same as a missing one.
     */
    val isLoggedInFlow: Flow<Boolean> = accessTokenFlow.map { !it.isNullOrBlank() }

    suspend fun saveSession(
        accessToken: String,
        refreshToken: String,
        phone: String?,
        userId: String?,
        nickname: String? = null
    ) {
        context.dataStore.edit {
            it[accessKey] = accessToken
            it[refreshKey] = refreshToken
            // Null or blank profile fields are skipped, so any value saved by an earlier session
            // stays in place instead of being erased.
            if (!phone.isNullOrBlank()) it[phoneKey] = phone
            if (!userId.isNullOrBlank()) it[userIdKey] = userId
            if (!nickname.isNullOrBlank()) it[nicknameKey] = nickname
        }
    }

    suspend fun getAccessToken(): String? = context.dataStore.data.first()[accessKey]
    suspend fun getRefreshToken(): String? = context.dataStore.data.first()[refreshKey]
    suspend fun getPhone(): String? = context.dataStore.data.first()[phoneKey]
    suspend fun getUserId(): String? = context.dataStore.data.first()[userIdKey]
    suspend fun getNickname(): String? = context.dataStore.data.first()[nicknameKey]

    suspend fun clear() {
        // Removes every preference in this store, not only the five keys declared above.
        context.dataStore.edit { it.clear() }
    }
}
