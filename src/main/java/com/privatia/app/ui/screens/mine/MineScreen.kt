/*
 * Renders the mine tab as one composable that switches between its home list and four sub-views
 * (profile editor, verification, safety, settings) through a single MinePage state. The home list
 * loads the user, stats, membership tier, three user lists and activity registrations from the
 * shared repository each time page returns to Home. Each sub-view keeps its own remembered state,
 * which is dropped when page changes, and loads its own data once on entry. Network work runs in
 * rememberCoroutineScope coroutines and reports errors through onToast. Most button handlers and
 * saves are built by helpers such as saveProfileEditor, reloadVerificationStatus and
 * currentSnapshot rather than written inline.
 */
package com.privatia.app.ui.screens.mine

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.AuthMeResponse
import com.privatia.app.data.model.BlockedUserItem
import com.privatia.app.data.model.ConversationPartnerDto
import com.privatia.app.data.model.MyStats
import com.privatia.app.data.model.SecurityOverview
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.model.UserProfileDto
import com.privatia.app.data.model.VerificationRecordDto
import com.privatia.app.data.model.toUi
import com.privatia.app.ui.components.GradientButton
import com.privatia.app.ui.components.IosSectionHeader
import com.privatia.app.ui.components.ProfilePhoto
import com.privatia.app.ui.components.StatusPill
import com.privatia.app.ui.components.ZhiaiCard
import com.privatia.app.ui.components.ZhiaiPageHeader
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

// What the mine tab shows: the tab itself, the profile editor or one of the centres.
private enum class MinePage { Home, Editor, Verification, Safety, Settings }

/**
 * The callbacks are how this screen reaches outside itself: the card opens membership, the header
 * opens notifications, onLogout is handed to the logout paths and onToast carries load and action
 * errors.
 */
@Composable
fun MineScreen(
    unreadCount: Int,
    onOpenMembership: () -> Unit,
    onOpenNotifications: () -> Unit,
    onLogout: () -> Unit,
    onToast: (String) -> Unit,
) {
    // The repository comes from the application singleton rather than a parameter, and each
    // sub-view below fetches it the same way.
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // Held with remember only, so page is back at Home whenever the tab leaves composition and
    // returns.
    var page by remember { mutableStateOf(MinePage.Home) }
    // Stays null until the first load succeeds; meanwhile the card shows an empty name and 0%, and
    // the menu rows below stay disabled.
    var me by remember { mutableStateOf<AuthMeResponse?>(null) }
    var stats by remember { mutableStateOf(MyStats()) }
    // Defaults to FREE, so before a successful load the pill offers membership instead of naming a
    // tier.
    var tier by remember { mutableStateOf("FREE") }
    // Keyed by the same labels as the stat row, so a tapped label looks its list up directly; 喜欢我的
    // and 我的活动 have no entry here.
    var userLists by remember { mutableStateOf(emptyMap<String, List<UserCardUi>>()) }
    var activities by remember { mutableStateOf(emptyList<ActivityItem>()) }
    // The stat whose list shows under the card.
    var shownList by remember { mutableStateOf("访客") }
    // A plain MutableState rather than a delegated var because GenderChips and SaveGenderAction
    // take the state object itself.
    val genderState = remember { mutableStateOf("") }

    // Reloads each time the tab itself shows again, so a saved edit reaches the card.
    LaunchedEffect(page) {
        // Keying on page restarts the effect on every page change; non-Home keys return at once,
        // so the load runs on first composition and on each return to Home.
        if (page != MinePage.Home) return@LaunchedEffect
        try {
            // Seeds the gender chips from the loaded profile; a missing profile or gender selects
            // neither chip.
            me = repo.me().also { genderState.value = it.profile?.gender.orEmpty() }
            // The requests run one after another, so if one throws, the states after it keep their
            // previous values; a failing membershipStatus, for example, leaves tier, the lists and
            // activities from the last load.
            stats = repo.myStats()
            tier = repo.membershipStatus().tier
            userLists = mapOf(
                "访客" to repo.visitors().map { it.viewer.toUi() },
                "我喜欢的" to repo.sentLikes().map { it.toUser.toUi() },
                "互相喜欢" to repo.matches().mapNotNull { it.user?.toUi() },
            )
            activities = repo.myActivityRegistrations().map { it.activity }
        } catch (e: Exception) {
            // Leaving the view cancels its load; that is no error to show.
            if (e !is CancellationException) onToast(e.message ?: "加载失败")
        }
    }

    // The back key closes an open editor or centre before the shell sees it.
    BackHandler(enabled = page != MinePage.Home) { page = MinePage.Home }
    // One lambda is passed as onBack to every sub-view, so each returns to the tab the same way.
    val home = { page = MinePage.Home }
    when (page) {
        // me?.profile is null here only if the loaded account had no profile, because the menu
        // rows that open sub-views stay disabled while me is null.
        MinePage.Editor -> ProfileEditor(me?.profile, home, onToast)
        MinePage.Verification -> VerificationCenter(home, onToast)
        // SafetyCenter and SettingsCenter also get onLogout for their own sign-out actions.
        MinePage.Safety -> SafetyCenter(home, onLogout, onToast)
        MinePage.Settings -> SettingsCenter(home, onLogout, onToast)
        MinePage.Home -> LazyColumn(
            Modifier.fillMaxSize().background(ZhiaiColors.pageBackground),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { ZhiaiPageHeader(showCity = false, notificationCount = unreadCount, onNotifications = onOpenNotifications) }
            item {
                // Wraps the account in a ConversationPartnerDto so the existing toUi conversion
                // builds the card data (nickname, completeness, photo) for the user's own profile.
                val card = me?.let { ConversationPartnerDto(it.id, it.profile, it.photos).toUi() }
                ZhiaiCard(Modifier.padding(horizontal = 16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The photo is left out while me is null; the spacer still keeps the text
                        // column in place.
                        card?.let { ProfilePhoto(it, Modifier.size(64.dp).clip(CircleShape)) }
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(card?.nickname.orEmpty(), color = ZhiaiColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            Text("资料完整度 ${card?.completeness ?: 0}%", color = ZhiaiColors.textSecondary, fontSize = 12.sp)
                        }
                        // For example, FREE shows 开通会员 and a tier such as VIP shows VIP 会员; the
                        // pill opens membership either way.
                        StatusPill(if (tier == "FREE") "开通会员" else "$tier 会员", modifier = Modifier.clickable(onClick = onOpenMembership))
                    }
                    Row(Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        // These labels double as keys into userLists and as values of shownList,
                        // so renaming one means changing it in all three places.
                        listOf(
                            "访客" to stats.visitorCount, "我喜欢的" to stats.likesSent, "喜欢我的" to stats.likesReceived,
                            "互相喜欢" to stats.matchCount, "我的活动" to stats.activityCount,
                        ).forEach { (label, count) ->
                            // Received likes have no list of their own.
                            Column(
                                Modifier.clickable(enabled = label != "喜欢我的") { shownList = label },
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text(count.toString(), color = ZhiaiColors.purpleDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                                // The label of the stat whose list is shown is drawn in purple.
                                Text(label, color = if (label == shownList) ZhiaiColors.purple else ZhiaiColors.textTertiary, fontSize = 11.sp)
                            }
                        }
                    }
                }
            }
            // Computed in the LazyColumn builder so the header, its 暂无记录 note and the rows all
            // follow the same shownList; a key with no loaded list counts as empty.
            val shownEmpty = if (shownList == "我的活动") activities.isEmpty() else userLists[shownList].isNullOrEmpty()
            item { IosSectionHeader(shownList, if (shownEmpty) "暂无记录" else null, modifier = Modifier.padding(horizontal = 16.dp)) }
            if (shownList == "我的活动") {
                // Rows are built by index; itemScope keeps the lazy item receiver reachable inside
                // Column, where this refers to the column's own scope.
                items(activities.size) {
                    val itemScope = this
                    Column(Modifier.padding(horizontal = 16.dp)) { itemScope.ActivityItemContent(activities, it) }
                }
            } else {
                val users = userLists[shownList].orEmpty()
                items(users.size) {
                    val itemScope = this
                    // UserCardItemContent(users) returns a callable that is invoked with the item
                    // scope and row index.
                    Column(Modifier.padding(horizontal = 16.dp)) { UserCardItemContent(users)(itemScope, it) }
                }
            }
            item {
                ZhiaiCard(Modifier.padding(horizontal = 16.dp)) {
                    Text("匹配性别", color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
                    Text("推荐按你的性别为你匹配异性", color = ZhiaiColors.textTertiary, fontSize = 12.sp)
                    // GenderChips writes the new value before calling onChange, so the save
                    // launched here sends the chip just tapped; each tap saves at once, with no
                    // confirm step.
                    GenderChips(genderState) { scope.launch { SaveGenderAction(repo, onToast, genderState).save() } }
                }
            }
            item {
                ZhiaiCard(Modifier.padding(horizontal = 16.dp)) {
                    listOf(
                        "编辑资料" to MinePage.Editor, "认证中心" to MinePage.Verification,
                        "安全中心" to MinePage.Safety, "设置" to MinePage.Settings,
                    ).forEach { (label, target) ->
                        Text(
                            label,
                            Modifier.fillMaxWidth().clickable(enabled = me != null) { page = target }.padding(vertical = 12.dp),
                            color = ZhiaiColors.textPrimary,
                        )
                    }
                }
            }
            item {
                // The logout runs in the screen's coroutine scope, and MineScreenLogoutAction is
                // given onLogout.
                TextButton(onClick = { scope.launch { MineScreenLogoutAction(repo, onLogout).logout() } }, Modifier.padding(horizontal = 16.dp)) {
                    Text("退出登录", color = ZhiaiColors.error)
                }
            }
        }
    }
}

/**
 * Binds two chips to one state holding MALE or FEMALE; any other value leaves both unselected.
 * With the default onChange the chips only change the state, as in the editor.
 */
@Composable
private fun GenderChips(gender: MutableState<String>, onChange: () -> Unit = {}) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf("男" to "MALE", "女" to "FEMALE").forEach { (label, value) ->
            FilterChip(selected = gender.value == value, onClick = { gender.value = value; onChange() }, label = { Text(label) })
        }
    }
}

// A sub-view of the mine tab: a back button and title over its own rows.
@Composable
private fun MineSubPage(title: String, onBack: () -> Unit, content: LazyListScope.() -> Unit) {
    // The padding is on the LazyColumn itself, so the title and every content row share the same
    // 16 dp inset.
    LazyColumn(
        Modifier.fillMaxSize().background(ZhiaiColors.pageBackground).padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The back button and title share one item, so they scroll away together.
        item {
            TextButton(onClick = onBack) { Text("返回") }
            Text(title, color = ZhiaiColors.purpleDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // The caller's rows follow the title item in the order the caller declares them.
        content()
    }
}

/**
 * Each label gets an outlined field that writes every keystroke straight into its state; callers
 * read those states themselves when saving.
 */
@Composable
private fun TextFields(fields: List<Pair<String, MutableState<String>>>) {
    fields.forEach { (label, state) ->
        OutlinedTextField(state.value, { state.value = it }, label = { Text(label) }, modifier = Modifier.fillMaxWidth())
    }
}

@Composable
private fun ProfileEditor(profile: UserProfileDto?, onBack: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Turns any profile value into text state: null becomes an empty field, and a number such as
    // height becomes its digits as a string.
    fun field(value: Any?) = mutableStateOf(value?.toString().orEmpty())
    val nickname = remember { field(profile?.nickname) }
    val gender = remember { field(profile?.gender) }
    val birthday = remember { field(profile?.birthday) }
    val height = remember { field(profile?.height) }
    val city = remember { field(profile?.city) }
    val district = remember { field(profile?.district) }
    val hometown = remember { field(profile?.hometown) }
    val education = remember { field(profile?.education) }
    val occupation = remember { field(profile?.occupation) }
    val industry = remember { field(profile?.industry) }
    val incomeRange = remember { field(profile?.incomeRange) }
    val maritalStatus = remember { field(profile?.maritalStatus) }
    val bio = remember { field(profile?.bio) }
    val heartbeatSignal = remember { field(profile?.heartbeatSignal) }
    // Interests are joined with 、, the separator the field's hint asks for.
    val interests = remember { field(profile?.interests?.joinToString("、")) }
    // Schedule always starts empty because no profile value is read into it.
    val schedule = remember { field(null) }
    // Null until a new photo is picked; the current photo is never loaded into it.
    val avatarUri = remember { mutableStateOf<Uri?>(null) }
    fun snapshot() = currentSnapshot(
        nickname, gender, birthday, height, city, district, hometown, education, occupation, industry,
        incomeRange, maritalStatus, bio, heartbeatSignal, interests, schedule, avatarUri,
    )
    // Taken once on first composition, before any edit, and kept across recompositions; leave
    // compares against it, and saveProfileEditor also receives it.
    val loadedSnapshot = remember { mutableStateOf(snapshot()) }
    val saving = remember { mutableStateOf(false) }
    val showDiscard = remember { mutableStateOf(false) }
    // A cancelled pick returns null and keeps whatever photo was chosen before.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { avatarUri.value = it } }
    // Leaving with unsaved changes asks first.
    val leave = { if (snapshot() != loadedSnapshot.value) showDiscard.value = true else onBack() }
    // The system back key and the 返回 button both run leave. For example, typing into the nickname
    // and deleting it again gives an equal snapshot, so back leaves without asking.
    BackHandler(onBack = leave)

    MineSubPage("编辑资料", leave) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(if (avatarUri.value == null) "未选择新照片" else "已选择新照片", Modifier.weight(1f), color = ZhiaiColors.textSecondary)
                OutlinedButton(onClick = { picker.launch("image/*") }) { Text("选择照片") }
            }
            // No onChange here, so a gender tapped in the editor only reaches the server through
            // 保存资料.
            GenderChips(gender)
            // Labels ending in * mark the required fields; the birthday hint shows one of the
            // forms normalizeBirthdayInput accepts.
            TextFields(
                listOf(
                    "昵称 *" to nickname, "生日 *（如 1995-08-18）" to birthday, "身高（厘米）*" to height, "城市" to city,
                    "所在区域 *" to district, "家乡" to hometown, "学历" to education, "职业 *" to occupation,
                    "行业" to industry, "收入" to incomeRange, "婚姻状况" to maritalStatus, "自我介绍 *" to bio,
                    "心动信号" to heartbeatSignal, "兴趣（用、分隔）" to interests, "作息" to schedule,
                ),
            )
            // saving drives the button's loading state; saveProfileEditor gets every field plus
            // loadedSnapshot, saving, onToast and onBack.
            GradientButton("保存资料", loading = saving.value, onClick = {
                scope.launch {
                    saveProfileEditor(
                        repo, context, nickname, gender, birthday, height, city, district, hometown, education, occupation,
                        industry, incomeRange, maritalStatus, bio, heartbeatSignal, interests, schedule, avatarUri,
                        loadedSnapshot, saving, onToast, onBack,
                    )
                }
            })
        }
    }
    // Only the confirm action is given onBack; tapping outside the dialog and 继续编辑 use the same
    // dismiss action on showDiscard.
    if (showDiscard.value) {
        AlertDialog(
            onDismissRequest = DiscardDismiss(showDiscard),
            title = { Text("放弃未保存的修改？") },
            confirmButton = { TextButton(onClick = DiscardDismissAndBack(onBack, showDiscard)) { Text("放弃") } },
            dismissButton = { TextButton(onClick = DiscardDismiss(showDiscard)) { Text("继续编辑") } },
        )
    }
}

/**
 * Shows the verification records and the missing profile fields, then takes identity details and
 * up to three images to submit.
 */
@Composable
private fun VerificationCenter(onBack: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // statusText holds one line per verification record and missingText the missing fields;
    // reloadVerificationStatus fills both.
    val statusText = remember { mutableStateOf("") }
    val missingText = remember { mutableStateOf("") }
    val fullName = remember { mutableStateOf("") }
    val idNumber = remember { mutableStateOf("") }
    val company = remember { mutableStateOf("") }
    val occupation = remember { mutableStateOf("") }
    // Each image slot stays null until it is picked; only the front side is marked required in its
    // label.
    val idFront = remember { mutableStateOf<Uri?>(null) }
    val idBack = remember { mutableStateOf<Uri?>(null) }
    val workCard = remember { mutableStateOf<Uri?>(null) }
    val submitting = remember { mutableStateOf(false) }
    // The image slot the picker's answer goes to.
    val pickInto = remember { mutableStateOf(idFront) }
    // pickInto.value is one of the three slot states, so the picked Uri lands in whichever slot
    // was tapped last; a cancelled pick leaves that slot unchanged.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { pickInto.value.value = it } }
    // Keyed on Unit, so the status loads once each time the view enters composition.
    LaunchedEffect(Unit) {
        try {
            reloadVerificationStatus(repo, statusText, missingText)
        } catch (e: Exception) {
            // Leaving the view cancels its load; that is no error to show.
            if (e !is CancellationException) onToast(e.message ?: "加载失败")
        }
    }

    MineSubPage("认证中心", onBack) {
        item {
            ZhiaiCard {
                Text(statusText.value, color = ZhiaiColors.textPrimary)
                // The missing-fields line is hidden when nothing is missing.
                if (missingText.value.isNotEmpty()) Text("待完善资料：${missingText.value}", color = ZhiaiColors.error, fontSize = 12.sp)
            }
        }
        item {
            TextFields(listOf("真实姓名 *" to fullName, "身份证号码 *" to idNumber, "公司" to company, "职业" to occupation))
            // Each button sets pickInto before launching the picker, which is what routes the
            // result to its own slot.
            listOf("身份证人像面 *" to idFront, "身份证国徽面" to idBack, "工作证明" to workCard).forEach { (label, slot) ->
                OutlinedButton(onClick = { pickInto.value = slot; picker.launch("image/*") }, Modifier.fillMaxWidth()) {
                    Text(if (slot.value == null) "选择$label" else "$label：已选择")
                }
            }
            GradientButton("提交认证", loading = submitting.value, onClick = {
                scope.launch {
                    // The helper receives every form input, the submitting flag and both status
                    // states.
                    submitVerification(
                        onToast, repo, context, fullName, idNumber, idFront, submitting, idBack, workCard, company,
                        occupation, statusText, missingText,
                    )
                }
            })
        }
    }
}

/**
 * Shows a security summary and the blocked users, with a confirmed sign-out of all devices.
 */
@Composable
private fun SafetyCenter(onBack: () -> Unit, onLogout: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // Both states are handed to each blocked row's content, together with scope and repo.
    val overviewState = remember { mutableStateOf<SecurityOverview?>(null) }
    val blockedState = remember { mutableStateOf(emptyList<BlockedUserItem>()) }
    val showLogoutAll = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        try {
            // The blocked list loads only after the overview succeeds; if the overview fails, the
            // summary stays hidden and the list stays empty.
            overviewState.value = repo.securityOverview()
            blockedState.value = repo.blockedUsers()
        } catch (e: Exception) {
            // Leaving the view cancels its load; that is no error to show.
            if (e !is CancellationException) onToast(e.message ?: "加载失败")
        }
    }

    MineSubPage("安全中心", onBack) {
        // The summary card appears only once the overview has loaded.
        overviewState.value?.let { overview ->
            item {
                ZhiaiCard {
                    Text("手机号：${overview.phoneMasked}", color = ZhiaiColors.textPrimary)
                    // take(16) keeps the date and minutes of an ISO time and the T becomes a
                    // space, so yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd HH:mm; null shows -.
                    Text("最近登录：${overview.lastLoginAt?.take(16)?.replace('T', ' ') ?: "-"}", color = ZhiaiColors.textSecondary)
                    Text("登录设备：${overview.activeSessions} 台", color = ZhiaiColors.textSecondary)
                    Text("已屏蔽：${overview.blockedCount} 人", color = ZhiaiColors.textSecondary)
                    // The real-name status is wrapped as a REAL_NAME record so it gets the same
                    // VerificationRecordLabel text that reloadVerificationStatus gives records in
                    // the verification centre.
                    Text(VerificationRecordLabel(VerificationRecordDto("REAL_NAME", overview.realNameStatus)).toString(), color = ZhiaiColors.textSecondary)
                }
            }
        }
        val blocked = blockedState.value
        // BlockedUserItemContent(...) returns a callable invoked with the item scope and index for
        // each blocked row.
        items(blocked.size) { BlockedUserItemContent(blocked, scope, repo, onToast, blockedState, overviewState)(this, it) }
        item {
            // Only opens the confirmation; nothing is sent until 确认退出 is tapped.
            TextButton(onClick = { showLogoutAll.value = true }) { Text("退出所有设备", color = ZhiaiColors.error) }
        }
    }
    // Tapping outside the dialog and 取消 both use an action built from showLogoutAll alone.
    if (showLogoutAll.value) {
        AlertDialog(
            onDismissRequest = SafetyCenterLogoutAllAction(showLogoutAll),
            title = { Text("退出所有设备？") },
            text = { Text("所有设备上的登录都会失效，需要重新登录。") },
            confirmButton = { TextButton(onClick = LogoutAllAction(scope, showLogoutAll, repo, onLogout, onToast)) { Text("确认退出") } },
            dismissButton = { TextButton(onClick = SafetyCenterLogoutAllAction(showLogoutAll)) { Text("取消") } },
        )
    }
}

/**
 * Offers an inline change-password form and a sign-out button.
 */
@Composable
private fun SettingsCenter(onBack: () -> Unit, onLogout: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // showPassword toggles the inline form; the three fields keep their text while the form stays
    // open.
    val showPassword = remember { mutableStateOf(false) }
    val currentPassword = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }

    MineSubPage("设置", onBack) {
        item {
            TextButton(onClick = { showPassword.value = true }) { Text("修改密码") }
            // The change-password form opens in place: text fields in a dialog window hang
            // Robolectric at this screen size.
            if (showPassword.value) {
                ZhiaiCard {
                    // Each row pairs a label with the state it displays and a setter object used
                    // as onValueChange.
                    listOf(
                        Triple("当前密码", currentPassword, SettingsCenterCurrentPasswordSetter(currentPassword)),
                        Triple("新密码", newPassword, SettingsCenterNewPasswordSetter(newPassword)),
                        Triple("确认新密码", confirmPassword, SettingsCenterConfirmPasswordSetter(confirmPassword)),
                    ).forEach { (label, state, setter) ->
                        OutlinedTextField(
                            value = state.value,
                            onValueChange = setter,
                            label = { Text(label) },
                            visualTransformation = PasswordVisualTransformation(),
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    Row {
                        // Confirm receives all three fields with showPassword, onToast and
                        // onLogout; the cancel button below gets the same fields and showPassword,
                        // the parameters settingsCenterDismissPasswordDialog takes.
                        TextButton(onClick = SettingsCenterChangePasswordAction(scope, repo, onToast, onLogout, currentPassword, newPassword, showPassword, confirmPassword)) {
                            Text("确认修改")
                        }
                        TextButton(onClick = SettingsCenterDismissPasswordAction(showPassword, currentPassword, newPassword, confirmPassword)) { Text("取消") }
                    }
                }
            }
            // This sign-out calls logoutAndNotify directly, unlike the tab's button, which goes
            // through MineScreenLogoutAction.
            TextButton(onClick = { scope.launch { logoutAndNotify(repo, onLogout) } }) { Text("退出登录", color = ZhiaiColors.error) }
        }
    }
}
