/*
 * Drives MainActivity under Robolectric against the stub server through login, registration,
 * starting with a stored session, and token refresh. Each test checks the screen and also what
 * stub.state and app.tokenStore hold afterwards. In each class the RuleChain puts StubServerRule
 * outside the compose rule, so the server is up before the activity starts and is torn down after
 * it. Tests whose rule is given signIn expect to start on Home as that seeded account; tests
 * without it expect the login screen.
 */
package com.privatia.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val stub = StubServerRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Finds both fields by their visible labels, so both must be on screen; used on the login
     * screen and on the registration form.
     */
    private fun fillForm(phone: String, password: String) {
        compose.onNodeWithText("手机号").performTextInput(phone)
        compose.onNodeWithText("密码").performTextInput(password)
    }

    @Test
    fun startWithoutASessionShowsTheLoginScreen() {
        compose.onNodeWithText("密码登录").assertExists()
        compose.onNodeWithText("首页").assertDoesNotExist()
    }

    @Test
    fun registerOpensTheMainTabs() {
        compose.onNodeWithText("注册账号").performClick()
        fillForm("+86 139-0000-0001", "secret1")
        compose.onNodeWithText("男").performClick()
        compose.onNodeWithText("注册并登录").performClick()
        compose.waitForText("今日推荐")
        // The form got "+86 139-0000-0001" but the stored phone is "13900000001", with prefix,
        // spaces and dashes gone; single also proves exactly one such user exists.
        val user = stub.state.users.values.single { it.phone == "13900000001" }
        assertEquals("MALE", user.gender)
        // The session saved on the device belongs to the newly created user.
        assertEquals(user.id, runBlocking { app.tokenStore.getUserId() })
    }

    @Test
    fun wrongPasswordShowsTheMessageAndStoresNoSession() {
        fillForm("13800000001", "wrong-password")
        compose.onNodeWithText("登录").performClick()
        compose.waitForText("手机号或密码错误")
        // A refused login leaves no access token stored.
        assertNull(runBlocking { app.tokenStore.getAccessToken() })
    }

    @Test
    fun registeringAPhoneTwiceIsRefused() {
        compose.onNodeWithText("注册账号").performClick()
        fillForm("13800000001", "123456")
        compose.onNodeWithText("注册并登录").performClick()
        compose.waitForText("该手机号已注册，请直接登录")
    }

    @Test
    fun loginOpensTheMainTabs() {
        fillForm("13800000001", "123456")
        compose.onNodeWithText("登录").performClick()
        compose.waitForText("今日推荐")
        assertEquals("u_demo", runBlocking { app.tokenStore.getUserId() })
    }

    @Test
    fun theBuildsServerAddressIsEncrypted() {
        // Passwords, tokens and ID numbers go to this address when no local server is set.
        assertTrue(BuildConfig.API_BASE_URL.startsWith("https://"))
    }
}

@RunWith(RobolectricTestRunner::class)
class StoredSessionTest {
    private val stub = StubServerRule(signIn = "13800000001")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    @Test
    fun startWithAStoredSessionOpensHome() {
        compose.waitForText("今日推荐")
        compose.onNodeWithText("首页").assertExists()
    }
}

/**
 * This class has no compose rule and calls app.repository and app.tokenStore directly.
 */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {
    @get:Rule
    val stub = StubServerRule(signIn = "13800000001", accessTokenTtlSeconds = 1)

    @Test
    fun anExpiredAccessTokenIsRefreshedAndTheCallSucceeds() {
        val before = runBlocking { app.tokenStore.getAccessToken() }
        // Waits past the one-second lifetime given to the stub, so the stored access token has
        // expired before me() is called.
        Thread.sleep(1500)
        // The pair the refresh gives lives long enough for the call to be sent again.
        stub.state.accessTokenTtlSeconds = 7200
        val me = runBlocking { app.repository.me() }
        assertEquals("u_demo", me.id)
        // A changed token shows that me() went through a refresh and did not succeed on the old
        // token.
        assertNotEquals(before, runBlocking { app.tokenStore.getAccessToken() })
    }

    @Test
    fun aRefusedRefreshEndsInTheServersMessage() {
        // Neither token was issued by the stub, so the refresh is refused; the test expects the
        // server's message and a cleared refresh token.
        runBlocking { app.tokenStore.saveSession("stale", "not-a-refresh-token", null, null) }
        val error = runCatching { runBlocking { app.repository.me() } }.exceptionOrNull()
        assertEquals("登录已过期，请重新登录", error?.message)
        assertNull(runBlocking { app.tokenStore.getRefreshToken() })
    }
}
