/*
 * Tests the Messages tab and the chat screen against the stub: unread counts in the list and the
 * tab badge, a matched chat, the send limit for users who are not matched, and opening a chat from
 * a profile. Each test seeds messages or likes straight into stub.state, drives the UI with
 * openMessagesTab, openChat and send, and then reads the conversation between u_demo and u_f1 back
 * from the stub. waitForCount polls node counts, so a test can wait for something to appear and
 * also for it to go.
 */
package com.privatia.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private val stub = StubServerRule(signIn = "13800000001")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * A getter, so each read looks the conversation up again in the current stub state.
     */
    private val conversation get() = stub.state.conversationBetween("u_demo", "u_f1")
    /**
     * Matches only editable nodes, which tells the input field apart from a history bubble holding
     * the same text.
     */
    private val isInput = SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)

    /**
     * Polls for up to 10 seconds until exactly count nodes match; a count of 0 waits for them to
     * disappear.
     */
    private fun waitForCount(matcher: SemanticsMatcher, count: Int) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().size == count }

    /**
     * A list row whose merged text holds both the preview and an unread count of 1.
     */
    private fun unreadRow(preview: String) = hasText(preview) and hasText("1")

    // The bottom bar's Messages tab holds its title and the unread badge.
    private val messagesTabBadge = hasText("消息") and hasText("1")

    /**
     * Waits for Home's recommendations before switching tabs.
     */
    private fun openMessagesTab() {
        compose.waitForText("小雨")
        compose.onNodeWithText("消息").performClick()
    }

    private fun openChat(preview: String) {
        compose.waitForText(preview)
        compose.onNodeWithText(preview).performClick()
    }

    private fun send(text: String) {
        compose.onNode(isInput).performTextInput(text)
        compose.onNodeWithText("发送").performClick()
        // Sent once it shows in the history, not only in the input.
        waitForCount(hasText(text) and !isInput, 1)
    }

    /**
     * Sends back through the activity's dispatcher on the UI thread, as the system back key would.
     */
    private fun pressBack() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun aReceivedMessageShowsUnreadInTheListAndBadgeAndOpeningClearsBoth() {
        stub.state.sendMessage(conversation, "u_f1", "TEXT", "周末有空吗")
        openMessagesTab()
        waitForCount(unreadRow("周末有空吗"), 1)
        waitForCount(messagesTabBadge, 1)

        openChat("周末有空吗")
        waitForCount(messagesTabBadge, 0)
        // Opening the chat also cleared u_demo's unread count on the stub.
        assertEquals(0, conversation.unread["u_demo"])

        // Back closes the chat first and stays on the Messages tab.
        pressBack()
        compose.waitForText("聊天")
        waitForCount(unreadRow("周末有空吗"), 0)
        compose.onNodeWithText("今日推荐").assertDoesNotExist()
    }

    @Test
    fun aMatchOpensItsChatAndMySentMessageShowsOnMySide() {
        // Likes in both directions make u_demo and u_f1 a match.
        stub.state.like("u_demo", "u_f1")
        stub.state.like("u_f1", "u_demo")
        stub.state.sendMessage(conversation, "u_f1", "TEXT", "嗨")
        openMessagesTab()
        compose.waitForText("我的配对")
        // 小雨 shows more than once on the tab, so the first node is taken.
        compose.onAllNodesWithText("小雨").onFirst().performClick()
        compose.waitForText("你们已互相喜欢，可以自由聊天")
        send("周六一起爬山吧")

        assertEquals("周六一起爬山吧", conversation.messages.last().content)
        val mine = compose.onNodeWithText("周六一起爬山吧").getUnclippedBoundsInRoot()
        val theirs = compose.onNodeWithText("嗨").getUnclippedBoundsInRoot()
        // My bubble lies wholly to the right of theirs: its left edge is past their right edge.
        assertTrue(mine.left > theirs.right)
    }

    @Test
    fun aStrangerReachesTheLimitAndTheInputIsDisabledWithTheRule() {
        // Two messages sent before any reply leave one of three, so after sending 第三条 none is
        // left.
        repeat(2) { stub.state.sendMessage(conversation, "u_demo", "TEXT", "你好$it") }
        openMessagesTab()
        openChat("你好1")
        compose.waitForText("还可发送 1 条", substring = true)
        send("第三条")
        compose.waitForText("还可发送 0 条", substring = true)
        compose.onNode(isInput).assertIsNotEnabled()
        compose.onNodeWithText("发送").assertIsNotEnabled()
    }

    @Test
    fun aSendPastTheLimitIsRefusedWithTheServersMessage() {
        repeat(2) { stub.state.sendMessage(conversation, "u_demo", "TEXT", "你好$it") }
        openMessagesTab()
        openChat("你好1")
        compose.waitForText("还可发送 1 条", substring = true)
        // The last allowed message goes out elsewhere while this chat still shows one left.
        stub.state.sendMessage(conversation, "u_demo", "TEXT", "另一台设备")
        compose.onNode(isInput).performTextInput("还能发吗")
        compose.onNodeWithText("发送").performClick()
        compose.waitForText("对方回复前最多只能发送 3 条消息")
        // The refused send did not add a fourth message.
        assertEquals(3, conversation.messages.size)
    }

    @Test
    fun afterThePartnerRepliesICanSendAgain() {
        // Three unanswered messages use up the whole allowance, so the input starts disabled.
        repeat(3) { stub.state.sendMessage(conversation, "u_demo", "TEXT", "你好$it") }
        openMessagesTab()
        openChat("你好2")
        compose.waitForText("还可发送 0 条", substring = true)
        compose.onNode(isInput).assertIsNotEnabled()
        pressBack()

        stub.state.sendMessage(conversation, "u_f1", "TEXT", "你好呀")
        openChat("你好呀")
        compose.waitForText("对方已回复，可以继续聊天")
        compose.onNode(isInput).assertIsEnabled()
        send("太好了")
    }

    @Test
    fun aPrivateChatOpenedFromAProfileOpensStraightIntoItsChat() {
        compose.waitForText("小雨")
        compose.onNodeWithText("小雨").performClick()
        compose.waitForText("发消息")
        compose.onNodeWithText("发消息").performClick()
        // The rule shows in the chat; its toast is let go first, as it covers the input row.
        val rule = hasText("还可发送 3 条", substring = true)
        waitForCount(rule, 2)
        waitForCount(rule, 1)
        send("你好，看了你的资料")
        assertEquals("你好，看了你的资料", conversation.messages.single().content)

        // The id was consumed: back shows the list, and coming back to the tab keeps it.
        pressBack()
        compose.waitForText("聊天")
        compose.onNodeWithText("首页").performClick()
        openMessagesTab()
        compose.waitForText("聊天")
        // No input field means the chat did not open again by itself.
        compose.onNode(isInput).assertDoesNotExist()
    }
}
