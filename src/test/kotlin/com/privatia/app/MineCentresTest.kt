/*
 * Covers the verification centre, the security centre's block list and device logout, and password
 * change, all as u_demo. Form steps go through type, pick and click, each of which scrolls its
 * target into view first. Results are checked both in the UI and in stub.state, where a refused
 * form must leave uploads, verification status and password unchanged.
 */
package com.privatia.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineCentresTest {
    private val stub = StubServerRule(signIn = "13800000001")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(stub).around(compose)

    /**
     * Read fresh from the stub each time, so assertions see the server's current copy.
     */
    private val me get() = stub.state.user("u_demo")

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Opens the picker for slot, answers it with bytes, and waits for the slot's selected label
     * before going on.
     */
    private fun pick(slot: String, bytes: ByteArray) {
        click("选择$slot")
        compose.pickImage(bytes)
        compose.waitForText("$slot：已选择")
    }

    /**
     * Waits for the refusal to appear and then to go, so the next step does not start under the
     * message.
     */
    private fun submitRefused() {
        click("提交认证")
        compose.waitForText("请填写姓名、正确身份证号码并上传身份证人像面")
        compose.waitForNoText("请填写姓名、正确身份证号码并上传身份证人像面")
    }

    @Test
    fun noFrontImageOrAShortIdNumberIsRefusedAndNothingIsSent() {
        compose.openMine("认证中心")
        compose.waitForText("实名认证：未开始", substring = true)
        compose.type("真实姓名 *", "张三")
        compose.type("身份证号码 *", "43010419900101123X")
        // Name and a well-formed ID are filled in, but no 人像面 image is picked.
        submitRefused()
        // Now the image is picked, but the ID has only 13 characters.
        compose.type("身份证号码 *", "4301041990010")
        pick("身份证人像面 *", byteArrayOf(1, 2))
        submitRefused()
        // Neither refusal uploaded the picked image or changed the status.
        assertTrue(stub.state.uploads.isEmpty())
        assertEquals("NOT_STARTED", me.verification["REAL_NAME"])
    }

    @Test
    fun aValidSubmissionUploadsTheImagesAndShowsPending() {
        // Removing bio makes the centre list 自我介绍 as missing.
        me.text.remove("bio")
        compose.openMine("认证中心")
        compose.waitForText("待完善资料：自我介绍")
        compose.type("真实姓名 *", "张三")
        compose.type("身份证号码 *", "43010419900101123X")
        compose.type("公司", "岳麓软件")
        pick("身份证人像面 *", byteArrayOf(1, 2))
        pick("工作证明", byteArrayOf(3, 4, 5))
        click("提交认证")
        compose.waitForText("认证材料已提交，等待管理员审核")
        compose.waitForText("实名认证：审核中", substring = true)
        compose.waitForText("工作认证：审核中", substring = true)
        compose.onNodeWithText("选择身份证人像面 *").assertExists()
        // Compared as a set of byte lists, so the order of the two uploads does not matter.
        assertEquals(setOf(listOf<Byte>(1, 2), listOf<Byte>(3, 4, 5)), stub.state.uploads.values.map { it.bytes.toList() }.toSet())
        assertEquals("PENDING", me.verification["REAL_NAME"])
    }

    @Test
    fun unblockingUpdatesTheListAndTheCount() {
        compose.openMine("安全中心")
        compose.waitForText("思琪")
        compose.onNodeWithText("已屏蔽：1 人").assertExists()
        click("解除")
        compose.waitForNoText("思琪")
        compose.waitForText("已屏蔽：0 人")
        assertTrue(stub.state.blocks.isEmpty())
    }

    @Test
    fun logoutEverywhereReturnsToLoginAndEndsEverySession() {
        val token = runBlocking { app.tokenStore.getAccessToken() }
        // A second session for u_demo, so the centre counts 2 devices and the logout must end
        // both.
        synchronized(stub.state) { stub.state.issueSession("u_demo") }
        compose.openMine("安全中心")
        compose.waitForText("登录设备：2 台")
        click("退出所有设备")
        compose.onNodeWithText("确认退出").performClick()
        compose.waitForText("密码登录")
        // The token the app held no longer resolves to a user.
        assertNull(stub.state.userForToken(token))
        assertTrue(stub.state.sessions.none { it.userId == "u_demo" })
    }

    /**
     * confirm defaults to the new password 654321; passing a different value tests the mismatch
     * check.
     */
    private fun changePassword(current: String, confirm: String = "654321") {
        compose.openMine("设置")
        click("修改密码")
        compose.type("当前密码", current)
        compose.type("新密码", "654321")
        compose.type("确认新密码", confirm)
        click("确认修改")
    }

    @Test
    fun aWrongCurrentPasswordShowsTheMessage() {
        changePassword("000000")
        compose.waitForText("当前密码不正确")
        assertEquals("123456", me.password)
        // A failed change keeps the session.
        assertNotNull(runBlocking { app.tokenStore.getAccessToken() })
    }

    @Test
    fun aConfirmationThatDiffersIsRefusedAndNothingIsSent() {
        changePassword("123456", confirm = "654322")
        compose.waitForText("两次输入的新密码不一致")
        assertEquals("123456", me.password)
        assertNotNull(runBlocking { app.tokenStore.getAccessToken() })
    }

    @Test
    fun aRightOneLogsOutAndTheNewPasswordLogsIn() {
        changePassword("123456")
        compose.waitForText("密码登录")
        compose.type("手机号", "13800000001")
        compose.type("密码", "654321")
        click("登录")
        compose.waitForText("今日推荐")
    }
}
