/*
 * Checks Home's recommendations, the Discover tab (nearby, search, hearts, greetings) and the like
 * toggle on a profile, each run signed in as the seeded u_demo. After acting through the UI, each
 * test reads stub.state through server to confirm what reached the stub: likes, matches,
 * notifications and conversations. openDiscover and openProfileFromHome wait for text that shows
 * only once their screen has loaded, so the steps after them find their nodes.
 */
package com.privatia.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.privatia.app.data.model.UpdateProfileRequest
import com.privatia.stub.StubState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Signed in as 阿杰 (u_demo, MALE, 岳麓区, 软件工程师, 早睡早起), who blocked 思琪 (u_f3).
@RunWith(RobolectricTestRunner::class)
class HomeDiscoverTest {
    private val stub = StubServerRule(signIn = "13800000001")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Runs block with stub.state as receiver inside synchronized(stub.state), so a check over
     * several collections reads them all under one hold of that lock.
     */
    private fun <T> server(block: StubState.() -> T): T = synchronized(stub.state) { stub.state.block() }

    /**
     * Compares the pair as a set, so it does not matter which side is a or b; single fails if
     * there is no such conversation or more than one.
     */
    private fun conversationWith(other: String) =
        server { conversations.single { setOf(it.a, it.b) == setOf("u_demo", other) } }

    private fun openDiscover() {
        compose.onNodeWithContentDescription("发现").performClick()
        compose.waitForText("打招呼")
    }

    // Opens 小雨 from Home and waits until the detail's own loads (profile, sent likes) are done.
    private fun openProfileFromHome() {
        compose.waitForText("小雨")
        compose.onNodeWithText("小雨").performClick()
        compose.waitForText("家乡：株洲")
    }

    @Test
    fun homeListsTheRecommendedUsersAndOpensOne() {
        compose.waitForText("小雨")
        compose.onNodeWithText("晓彤").assertExists()
        compose.onNodeWithText("思琪").assertDoesNotExist() // blocked by me
        compose.onNodeWithText("子豪").assertDoesNotExist() // same gender
        openProfileFromHome()
        compose.onNodeWithText("发消息").assertExists()
        compose.onNodeWithText("家乡：株洲").assertExists()
    }

    @Test
    fun nearbyNeedsADistrictAndThenListsOnlyNearbyUsers() {
        // An empty district makes Nearby show the prompt to fill one in instead of a list.
        runBlocking { app.repository.updateProfile(UpdateProfileRequest(district = "")) }
        openDiscover()
        compose.onNodeWithText("附近").performClick()
        compose.waitForText("附近需要先在资料中填写所在区域")
        compose.onNodeWithText("完善资料中的「所在区域」后即可查看").assertExists()
        compose.onNodeWithText("小雨").assertDoesNotExist()

        runBlocking { app.repository.updateProfile(UpdateProfileRequest(district = "雨花区")) }
        // The test leaves for 推荐 and comes back before expecting Nearby to show the new district.
        compose.onNodeWithText("推荐").performClick()
        compose.waitForText("今日推荐")
        compose.onNodeWithText("附近").performClick()
        compose.waitForText("附近：雨花区")
        compose.onNodeWithText("晓彤").assertExists()
        compose.onNodeWithText("小雨").assertDoesNotExist()
        // With 雨花区 set, Nearby lists only 晓彤, and the count line reads 1 人.
        compose.onNodeWithText("1 人").assertExists()
    }

    @Test
    fun searchFiltersTheLoadedList() {
        openDiscover()
        // The only text field on Discover is the search box; "工程师" leaves one user, 晓彤, so the
        // count reads 1 人.
        compose.onNode(hasSetTextAction()).performTextInput("工程师")
        compose.waitForNoText("小雨")
        compose.onNodeWithText("晓彤").assertExists()
        compose.onNodeWithText("1 人").assertExists()
    }

    @Test
    fun aHeartMarksTheUserLikedAndAMutualLikeReportsTheMatch() {
        // u_f2 already likes u_demo, so a heart for u_f2 completes a match, while the first heart,
        // for u_f1, does not.
        server { like("u_f2", "u_demo") }
        openDiscover()
        compose.onNodeWithContentDescription("心动").performClick()
        compose.waitForText("心动信号已发出")
        compose.onNodeWithContentDescription("已心动").assertExists()
        assertTrue(server { likes.any { it.from == "u_demo" && it.to == "u_f1" } && matchBetween("u_demo", "u_f1") == null })

        // Filtering to 晓彤 leaves a single 心动 button, so the next click goes to u_f2.
        compose.onNode(hasSetTextAction()).performTextInput("晓彤")
        compose.waitForNoText("小雨")
        compose.onNodeWithContentDescription("心动").performClick()
        compose.waitForText("已匹配，去和 TA 聊聊吧")
        compose.onNodeWithText("打招呼").assertDoesNotExist() // Messages is showing
        val match = server { matchBetween("u_demo", "u_f2") }
        // The match points at the one conversation between the pair, and each side gets exactly
        // one MATCH notification.
        assertEquals(conversationWith("u_f2").id, match?.conversationId)
        assertEquals(1, server { notifications.count { it.type == "MATCH" && it.userId == "u_f2" } })
        assertEquals(1, server { notifications.count { it.type == "MATCH" && it.userId == "u_demo" } })
    }

    @Test
    fun aGreetingReachesTheOtherUsersConversation() {
        openDiscover()
        compose.onNodeWithText("打招呼").performClick()
        compose.waitForText("已向 小雨 发送打招呼")
        val conversation = conversationWith("u_f1")
        val message = conversation.messages.single()
        assertEquals("GREETING" to "u_demo", message.type to message.senderId)
        // The greeting counts as one unread message for the receiver, u_f1.
        assertEquals(1, conversation.unread["u_f1"])
    }

    @Test
    fun profileLikeThenUnlike() {
        openProfileFromHome()
        compose.onNodeWithText("喜欢").performClick()
        compose.waitForText("已喜欢")
        assertTrue(server { likes.any { it.from == "u_demo" && it.to == "u_f1" } })
        compose.onNodeWithText("已喜欢").performClick()
        compose.waitForText("已取消喜欢")
        compose.onNodeWithText("喜欢").assertExists()
        // After unliking, no like from u_demo is left at all.
        assertTrue(server { likes.none { it.from == "u_demo" } })
    }
}
