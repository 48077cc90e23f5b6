/*
 * Three Compose screens (membership plans, a user's profile, an activity's details) and a small
 * label/value pill they share. Each screen takes the repository from the application instance,
 * loads remote data in a LaunchedEffect, and keeps the result in remembered state. Actions are
 * delegated to helpers (MembershipPlanContent, ToggleLikeAction, OpenDirectChatAction,
 * ActivityDetailItemContent), which receive the screen's MutableState holders and coroutine scope
 * rather than plain values, so helper and screen work on the same state. The membership and
 * profile screens rethrow cancellation and report other load errors through onToast.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.MembershipPlan
import com.privatia.app.data.model.MembershipStatus
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.model.toUi
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.ui.components.IosSectionHeader
import com.privatia.app.ui.components.ZhiaiCard
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.CancellationException


/**
 * Plans and status load one after the other in the same try, so if membershipPlans throws, status
 * is never fetched and stays null. statusState and submittingPlanIdState are kept as holders so
 * they can be handed to each plan card, while the screen reads status through the delegated var.
 */
@Composable
fun MembershipScreen(onBack: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    var plans by remember { mutableStateOf(emptyList<MembershipPlan>()) }
    val statusState = remember { mutableStateOf<MembershipStatus?>(null) }
    var status by statusState
    val submittingPlanIdState = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so it runs once each time the screen enters composition, not on
    // recomposition. The message falls back to a fixed text when the exception carries none.
    LaunchedEffect(Unit) {
        try {
            plans = repo.membershipPlans()
            status = repo.membershipStatus()
        } catch (e: CancellationException) {
            // Leaving the screen while it loads is not a failure.
            throw e
        } catch (error: Exception) {
            onToast(error.message ?: "加载失败")
        }
    }

    Column(Modifier.fillMaxSize().background(ZhiaiColors.pageBackground).padding(16.dp)) {
        TextButton(onClick = onBack) { Text("返回") }
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(26.dp))
                .background(ZhiaiColors.goldGradient)
                .padding(22.dp),
        ) {
            Column {
                Text("织爱会员", color = Color.White, fontSize = 25.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text("选择方案并提交申请，由管理员审核后开通", color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp)
                Spacer(Modifier.height(15.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("真实", "认真", "高效").forEach { label ->
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(999.dp))
                                .background(Color.White.copy(alpha = 0.18f))
                                .padding(horizontal = 11.dp, vertical = 6.dp),
                        ) {
                            Text(label, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
        // The banner shows only when the latest application's status equals the exact string
        // "PENDING"; while status is null (not yet loaded, or the load failed) it stays hidden.
        if (status?.latestApplication?.status == "PENDING") {
            Spacer(Modifier.height(12.dp))
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(ZhiaiColors.purple.copy(alpha = 0.09f))
                    .padding(14.dp),
            ) {
                Text("会员申请审核中，管理员处理后会员状态会自动更新。", color = ZhiaiColors.purple, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        IosSectionHeader("选择会员方案", "按你的节奏，认真认识合适的人")
        // weight(1f) gives the list the height left over in the Column after the header and
        // banner, so the plans scroll inside that space.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items are keyed by plan id, so a card keeps its identity when the plan list is
            // replaced; LazyColumn throws if two plans share an id. The trailing () in the card
            // invokes whatever MembershipPlanContent returns.
            items(plans, key = { it.id }) { plan ->
                ZhiaiCard { MembershipPlanContent(plan, statusState, submittingPlanIdState, scope, repo, onToast)() }
            }
        }
    }
}

/**
 * The passed user is shown at once as a placeholder and replaced by the fetched profile. Both
 * state holders are remembered with user.id as key, so opening a different user resets profile and
 * liked instead of showing the previous user's values.
 */
@Composable
fun ProfileDetailScreen(
    user: UserCardUi,
    onBack: () -> Unit,
    onMessage: (String) -> Unit,
    onToast: (String) -> Unit,
) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    val profileState = remember(user.id) { mutableStateOf(user) }
    var profile by profileState
    val likedState = remember(user.id) { mutableStateOf(false) }
    var liked by likedState
    LaunchedEffect(user.id) {
        try {
            // If the profile request throws, sentLikes is skipped and liked keeps its default of
            // false.
            profile = repo.profile(user.id).toUi()
            // liked is true when any sent like targets this user: with sent likes to users "a" and
            // "b", viewing "b" gives true, viewing "c" gives false.
            liked = repo.sentLikes().any { it.toUser.id == user.id }
        } catch (e: CancellationException) {
            // Leaving the screen while it loads is not a failure.
            throw e
        } catch (error: Exception) {
            onToast(error.message ?: "资料加载失败")
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(ZhiaiColors.pageBackground),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                TextButton(onClick = onBack) { Text("返回") }
                Text(profile.nickname, color = ZhiaiColors.purpleDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
        }
        item {
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The age pill is left out when age is null, while the city pill always shows,
                    // falling back to a fixed city name.
                    profile.age?.let { DetailPill("年龄", it.toString()) }
                    DetailPill("城市", profile.city ?: "长沙")
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both action objects get the profile holder, not the current profile, so they
                    // read the profile as it is when clicked, including one loaded after this
                    // composition; the label is read from liked.
                    Button(onClick = ToggleLikeAction(scope, repo, onToast, likedState, profileState)) {
                        Text(if (liked) "已喜欢" else "喜欢")
                    }
                    Button(onClick = OpenDirectChatAction(scope, repo, onMessage, onToast, profileState)) { Text("发消息") }
                }
            }
        }
        item {
            ZhiaiCard(Modifier.padding(horizontal = 16.dp)) { ProfileDetailContent(profile) }
        }
    }
}

/**
 * Stacks a small muted label over a bold value in a tinted rounded box.
 */
@Composable
internal fun DetailPill(label: String, value: String) {
    Column(
        Modifier
            .clip(RoundedCornerShape(15.dp))
            .background(ZhiaiColors.purple.copy(alpha = 0.08f))
            .padding(horizontal = 12.dp, vertical = 9.dp),
    ) {
        Text(label, color = ZhiaiColors.textTertiary, fontSize = 9.sp)
        Text(value, color = ZhiaiColors.purpleDark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * registeredState is keyed on activity.id and reset for a new activity, while submittingState has
 * no key. Both holders go to the item content, which shares them with this screen.
 */
@Composable
fun ActivityDetailScreen(activity: ActivityItem, onBack: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    val registeredState = remember(activity.id) { mutableStateOf(false) }
    var registered by registeredState
    val submittingState = remember { mutableStateOf(false) }
    LaunchedEffect(activity.id) {
        try {
            // registered becomes true when any of the user's registrations points at this activity
            // id; with registrations for activities 3 and 7, viewing 7 gives true.
            registered = repo.myActivityRegistrations().any { it.activity.id == activity.id }
        } catch (_: Exception) {
            // Registration state is optional; keep the default on failure.
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(ZhiaiColors.pageBackground),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                TextButton(onClick = onBack) { Text("返回") }
                Text(activity.title, color = ZhiaiColors.purpleDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
        }
        item {
            // The whole activity body is one lazy item, so it is composed as a single block below
            // the header.
            ActivityDetailItemContent(activity, registeredState, submittingState, scope, repo, onToast)
        }
    }
}
