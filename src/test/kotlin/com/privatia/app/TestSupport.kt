package com.privatia.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.privatia.stub.StubApiServer
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource
import retrofit2.Retrofit

val app: PrivaTiaApplication get() = PrivaTiaApplication.instance

/**
 * Starts a fresh stub API server for one test and points the app at it, before the activity
 * starts (use it as the outer rule). [signIn] logs that phone in with password 123456 first.
 */
class StubServerRule(
    private val signIn: String? = null,
    private val accessTokenTtlSeconds: Long = 7200,
) : ExternalResource() {
    lateinit var server: StubApiServer

    val state get() = server.state

    override fun before() {
        server = StubApiServer(0, accessTokenTtlSeconds).start()
        System.setProperty("privatia.apiBaseUrl", server.baseUrl)
        runBlocking {
            // The session store outlives one test's application: start each test signed out.
            app.tokenStore.clear()
            signIn?.let { app.repository.login(it, "123456") }
        }
    }

    override fun after() {
        server.stop()
        System.clearProperty("privatia.apiBaseUrl")
    }

    /** Another account, signed in on its own: the server's state as that user would change it. */
    fun userId(phone: String): String = state.users.values.first { it.phone == phone }.id
}

/** Waits for [text], then for every load the app has started to land (see [awaitAppCalls]). */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 20_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    awaitAppCalls()
}

/**
 * Waits until the app has no HTTP call running and what they answered is applied, so a tap cannot
 * race a screen's own load. (Robolectric does not honour Compose idling resources.)
 */
fun ComposeTestRule.awaitAppCalls() {
    do {
        waitUntil(20_000) { appCallsRunning() == 0 }
        waitForIdle()
    } while (appCallsRunning() > 0)
}

// An OkHttp call counts as running until its answer is decoded and handed to the waiting coroutine.
private fun appCallsRunning(): Int {
    val handler = Proxy.getInvocationHandler(app.repository.api)
    val retrofit = handler.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(handler) as Retrofit
    return (retrofit.callFactory() as OkHttpClient).dispatcher.runningCallsCount()
}

fun ComposeTestRule.waitForNoText(text: String, substring: Boolean = false, timeoutMillis: Long = 20_000) {
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty() }
}
