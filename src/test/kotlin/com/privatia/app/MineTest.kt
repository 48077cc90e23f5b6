/*
 * Tests the Mine tab: its stats and lists, profile editing and its checks, photo upload, leaving
 * with unsaved changes, the match gender switch and logout. The top-level extensions on MainRule
 * are also used by the other test classes: pickImage answers the picker the app opened, openMine
 * reaches the tab once Home has loaded, clickInList scrolls a list to an entry, and type replaces
 * a field's text. Tests seed stub.state or call app.repository directly, then check the UI and the
 * stub's copy of u_demo.
 */
package com.privatia.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.privatia.stub.Visit
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Any compose rule whose activity is MainActivity, whatever the rule's type argument.
 */
typealias MainRule = AndroidComposeTestRule<*, MainActivity>

/** Answers the system picker the app just started with [bytes] in a temporary file. */
fun MainRule.pickImage(bytes: ByteArray) {
    // The bytes go to a real file so the result can carry a file Uri; the file is removed when the
    // JVM exits.
    val file = File.createTempFile("picked", ".jpg").apply { writeBytes(bytes); deleteOnExit() }
    val shadow = shadowOf(activity)
    // Takes the activity-for-result start the app just made; if the app started none, this is null
    // and the next line fails.
    val started = shadow.nextStartedActivityForResult
    shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    // Lets compose handle the delivered result before the caller checks the screen.
    waitForIdle()
}

/** Opens the mine tab of the seeded account 阿杰 and, when given, one of its entries. */
fun MainRule.openMine(entry: String? = null) {
    // Home's recommendations are in: leaving Home earlier cancels its load.
    waitForText("小雨")
    onNodeWithText("我的").performClick()
    waitForText("阿杰")
    entry?.let { clickInList(it) }
}

/**
 * Needs exactly one scrollable node on screen; it is scrolled until a node with the text exists,
 * and that node is then clicked.
 */
fun MainRule.clickInList(text: String) {
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
    onNodeWithText(text).performClick()
}

/**
 * Clears the field found by its label first, so an empty text leaves it blank, which the
 * missing-nickname check relies on.
 */
fun MainRule.type(label: String, text: String) {
    onNodeWithText(label).performScrollTo().performTextClearance()
    if (text.isNotEmpty()) onNodeWithText(label).performTextInput(text)
}

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val stub = StubServerRule(signIn = "13800000001")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    private val me get() = stub.state.user("u_demo")

    /**
     * The clickable stat holds its count before its label, and assertTextEquals expects exactly
     * these two texts in that order.
     */
    private fun stat(label: String, count: String) =
        compose.onNode(hasText(label) and hasClickAction()).assertTextEquals(count, label)

    private fun save(message: String) {
        compose.onNodeWithText("保存资料").performScrollTo().performClick()
        compose.waitForText(message)
        // The message sits over the save button until it goes.
        compose.waitForNoText(message)
    }

    @Test
    fun statsAndListsShowWhatOthersDidAndMyRegistration() {
        synchronized(stub.state) {
            // One visitor with two visits still shows 访客 as 1.
            stub.state.visits += Visit("visit_t", "u_f1", "u_demo").apply { count = 2 }
            stub.state.like("u_f1", "u_demo")
            stub.state.like("u_f2", "u_demo")
        }
        runBlocking {
            // u_f2 already likes u_demo, so this like makes the single mutual like.
            app.repository.likeUser("u_f2")
            app.repository.registerActivity("act_hike")
        }
        compose.openMine()
        compose.waitForText("小雨")
        stat("访客", "1")
        stat("我喜欢的", "1")
        stat("喜欢我的", "2")
        stat("互相喜欢", "1")
        stat("我的活动", "1")
        compose.onNode(hasText("我喜欢的") and hasClickAction()).performClick()
        compose.waitForText("晓彤")
        // 我喜欢的 lists only the user u_demo liked, not the users who liked u_demo.
        compose.onNodeWithText("小雨").assertDoesNotExist()
        compose.onNode(hasText("互相喜欢") and hasClickAction()).performClick()
        compose.waitForText("晓彤")
        compose.onNode(hasText("我的活动") and hasClickAction()).performClick()
        compose.waitForText("岳麓山徒步联谊")
    }

    @Test
    fun aMissingFieldABadBirthdayOrHeight230IsRefusedAndNothingIsSaved() {
        compose.openMine("编辑资料")
        compose.type("昵称 *", "")
        save("请填写所有带 * 的必填资料")
        compose.type("昵称 *", "新名字")
        // A date that does not exist is refused even in the right format.
        compose.type("生日 *（如 1995-08-18）", "1995-02-30")
        save("生日格式不正确，请填写如 1995-08-18")
        compose.type("生日 *（如 1995-08-18）", "1995-08-18")
        // 230 lies outside the allowed 140 to 220.
        compose.type("身高（厘米）*", "230")
        save("身高请填写 140 至 220 厘米")
        // After three refusals the stub still holds the seeded values.
        assertEquals("阿杰", me.nickname)
        assertEquals("1994-05-12", me.text["birthday"])
        assertEquals(178, me.height)
    }

    @Test
    fun aValidSaveReachesTheServerAndTheCard() {
        compose.openMine("编辑资料")
        compose.type("昵称 *", "阿杰同学")
        // Entered as 1995年8月8日 and stored as 1995-08-08; the full-width comma in 读书，跑步 splits it
        // into two interests.
        compose.type("生日 *（如 1995-08-18）", "1995年8月8日")
        compose.type("身高（厘米）*", "181")
        compose.type("兴趣（用、分隔）", "读书，跑步")
        save("个人资料已保存")
        compose.waitForText("阿杰同学")
        compose.onNodeWithText("编辑资料").assertExists()
        assertEquals("阿杰同学", me.nickname)
        assertEquals("1995-08-08", me.text["birthday"])
        assertEquals(181, me.height)
        assertEquals(listOf("读书", "跑步"), me.interests)
    }

    @Test
    fun aPickedImageIsUploadedAndBecomesThePhoto() {
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        compose.openMine("编辑资料")
        compose.onNodeWithText("选择照片").performClick()
        compose.pickImage(bytes)
        compose.waitForText("已选择新照片")
        save("个人资料已保存")
        val primary = me.photos.first { it.isPrimary }
        // The primary photo's URL ends in the upload id, and that upload holds the picked bytes.
        assertArrayEquals(bytes, stub.state.upload(primary.url.substringAfterLast('/'))!!.bytes)
        val photos = runBlocking { app.repository.me() }.photos
        assertEquals(primary.url, photos.single { it.isPrimary == true }.url)
    }

    @Test
    fun leavingWithChangesAsksFirstAndTheBackKeyClosesSubViews() {
        compose.openMine("编辑资料")
        // With no changes, 返回 leaves at once without a dialog.
        compose.onNodeWithText("返回").performClick()
        compose.waitForText("编辑资料")
        compose.onNodeWithText("编辑资料").performClick()
        compose.type("昵称 *", "改了")
        compose.onNodeWithText("返回").performClick()
        compose.onNodeWithText("放弃未保存的修改？").assertExists()
        compose.onNodeWithText("继续编辑").performClick()
        compose.onNodeWithText("保存资料").assertExists()
        // With unsaved changes the back key asks as well; 放弃 drops them, so the nickname stays 阿杰.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("放弃").performClick()
        compose.waitForText("编辑资料")
        assertEquals("阿杰", me.nickname)
        // A centre closes on the back key and the mine tab shows again.
        compose.clickInList("设置")
        compose.waitForText("修改密码")
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("编辑资料")
    }

    @Test
    fun aGenderChangeChangesWhoDiscoverRecommends() {
        compose.openMine()
        // Choosing 女 saves FEMALE, and Discover then lists 子豪 instead of 小雨.
        compose.clickInList("女")
        compose.waitForText("匹配性别已保存，推荐已更新")
        assertEquals("FEMALE", me.gender)
        compose.onNodeWithText("发现").performClick()
        compose.waitForText("子豪", substring = true)
        compose.onNodeWithText("小雨", substring = true).assertDoesNotExist()
    }

    @Test
    fun logoutReturnsToLoginAndTheOldTokenIsRefused() {
        val token = runBlocking { app.tokenStore.getAccessToken() }
        compose.openMine()
        compose.clickInList("退出登录")
        compose.waitForText("密码登录")
        // The old token no longer resolves, and no session for u_demo is left.
        assertNull(stub.state.userForToken(token))
        assertTrue(stub.state.sessions.none { it.userId == "u_demo" })
    }
}
