/*
 * Runs the whole app through MainActivity under Robolectric against a stub server that has one
 * phone number signed in. The tests cover the activity tab, notifications, membership applications
 * and the back key. The RuleChain puts the stub outside the compose rule, so the server is up
 * before the activity starts and stays up until it ends. Tests seed or read stub.state directly,
 * each time inside synchronized(stub.state), and then check both the text on screen and that
 * state.
 */
package com.privatia.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.privatia.stub.StubState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityNotificationTest {
    /**
     * The tests treat u_demo in the stub state as this signed-in account.
     */
    private val stub = StubServerRule(signIn = "13800000001")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Labels such as 去报名 can match several nodes, so the first match is the one clicked.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()

    // Home has loaded its recommendations, so leaving it cancels no load (whose toast would queue first).
    private fun home() = compose.waitForText("小雨")

    private fun openActivityTab() {
        home()
        click("活动")
        compose.waitForText("岳麓山徒步联谊")
    }

    private fun openNotifications() {
        compose.onNodeWithContentDescription("通知").performClick()
        compose.waitForText("通知中心")
    }

    /**
     * Sends back through the activity's dispatcher, the path the system key takes, then waits for
     * Compose to settle.
     */
    private fun pressBack() {
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    /**
     * Adds a registration straight to the server state, as if it had been made before the app
     * started.
     */
    private fun registerOnTheServer(activityId: String) = synchronized(stub.state) {
        stub.state.registrations += StubState.Registration("reg_seeded", "u_demo", activityId, "REGISTERED", null, "2026-12-01T10:00:00")
    }

    private fun registrations() = synchronized(stub.state) { stub.state.registrations.filter { it.userId == "u_demo" } }

    private fun likeFrom(phone: String) = synchronized(stub.state) { stub.state.like(stub.userId(phone), "u_demo") }

    @Test
    fun registerAFreeActivity() {
        // Registered for the hike already: its 已报名 shows once the tab has read my registrations,
        // which would overwrite a registration made before they arrive.
        registerOnTheServer("act_hike")
        openActivityTab()
        compose.waitForText("已报名")
        compose.onNodeWithText("5人已报名 · 名额有限").assertExists()
        // The second list card is the free board-game night.
        compose.onAllNodesWithText("去报名")[1].performScrollTo().performClick()
        compose.waitForText("报名成功：桌游之夜")
        // The count goes from 5 to 6 once the board-game registration lands.
        compose.onNodeWithText("6人已报名 · 名额有限").assertExists()
        compose.onNode(hasText("桌游之夜") and hasText("已报名")).assertExists()
        // single also fails if the board-game night was registered twice.
        assertEquals("REGISTERED", registrations().single { it.activityId == "act_boardgame" }.status)
    }

    @Test
    fun registerAPaidActivityStaysPending() {
        openActivityTab()
        // The first list card is the paid coffee meet-up (the free hike is the featured card).
        click("去报名")
        compose.waitForText("报名申请已提交，需支付 ¥39，付款确认后保留名额")
        compose.onNodeWithText("9人已报名 · 名额有限").assertExists()
        val registration = registrations().single { it.activityId == "act_coffee" }
        assertEquals("PENDING_PAYMENT", registration.status)
        // A pending paid registration must already carry an order id.
        assertNotNull(registration.orderId)
    }

    @Test
    fun cancelAndRegisterAgainInTheDetail() {
        registerOnTheServer("act_hike")
        openActivityTab()
        click("岳麓山徒步联谊")
        // The detail reads the registration from the server.
        compose.waitForText("取消报名")
        compose.onNodeWithText("费用：免费").assertExists()
        compose.onNodeWithText("地点：岳麓区 · 岳麓山东门").assertExists()
        click("取消报名")
        compose.waitForText("确认报名")
        // Cancelling removes the record from the stub rather than changing its status.
        assertTrue(registrations().isEmpty())
        click("确认报名")
        compose.waitForText("取消报名")
        assertEquals(listOf("act_hike"), registrations().map { it.activityId })
    }

    @Test
    fun categoryTabsFilterTheList() {
        openActivityTab()
        click("户外")
        compose.waitForNoText("桌游之夜")
        compose.onNodeWithText("岳麓山徒步联谊").assertExists()
        click("轻社交")
        compose.waitForText("桌游之夜")
        compose.onNodeWithText("岳麓山徒步联谊").assertDoesNotExist()
    }

    @Test
    fun aLikeNotificationOpensThatProfileAndIsMarkedRead() {
        likeFrom("13800000011")
        home()
        openNotifications()
        compose.waitForText("小雨 喜欢了你，去看看 TA 的资料吧")
        click("有人喜欢了你")
        compose.waitForText("发消息")
        compose.onNodeWithText("小雨").assertExists()
        // Opening the notification must set its readAt on the server.
        assertNotNull(synchronized(stub.state) { stub.state.notifications.single { it.userId == "u_demo" }.readAt })
    }

    @Test
    fun markAllReadClearsTheBadge() {
        likeFrom("13800000011")
        likeFrom("13800000012")
        openActivityTab()
        // The two likes give two unread notifications, which the badge shows as 2.
        compose.waitForText("2")
        openNotifications()
        compose.waitForText("有人喜欢了你")
        click("全部已读")
        compose.waitForNoText("全部已读")
        pressBack()
        compose.waitForText("岳麓山徒步联谊")
        // After 全部已读 and going back, the badge is gone.
        compose.waitForNoText("2")
        assertTrue(synchronized(stub.state) { stub.state.notifications.all { it.userId != "u_demo" || it.readAt != null } })
    }

    @Test
    fun applyForAPlanShowsUnderReviewAndStaysDisabled() {
        home()
        click("会员")
        compose.waitForText("月度会员")
        click("提交开通申请")
        compose.waitForText("会员申请审核中，管理员处理后会员状态会自动更新。")
        compose.waitForText("审核中")
        // The plan's button now reads 审核中 and is disabled.
        compose.onAllNodesWithText("审核中").onFirst().assertIsNotEnabled()
        val applications = synchronized(stub.state) { stub.state.applications.toList() }
        assertEquals(listOf("PENDING"), applications.map { it.status })
    }

    @Test
    fun backClosesTheOverlayThenReturnsHomeThenTwiceMovesTheTaskBack() {
        home()
        openNotifications()
        pressBack()
        compose.waitForNoText("通知中心")
        click("活动")
        compose.waitForText("岳麓山徒步联谊")
        pressBack()
        compose.waitForText("今日推荐")
        pressBack()
        // A second press after more than 2 s only counts as a first press again.
        Thread.sleep(2100)
        pressBack()
        compose.activityRule.scenario.onActivity { assertFalse(shadowOf(it).isTaskMovedToBack) }
        pressBack()
        compose.activityRule.scenario.onActivity { assertTrue(shadowOf(it).isTaskMovedToBack) }
    }
}
