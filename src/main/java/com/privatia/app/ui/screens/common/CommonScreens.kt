package com.privatia.app.ui.screens.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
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
import com.privatia.app.ui.components.SectionTitle
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.launch

@Composable
fun MembershipScreen(onBack: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    var plans by remember { mutableStateOf(emptyList<MembershipPlan>()) }
    var status by remember { mutableStateOf<MembershipStatus?>(null) }
    var submittingPlanId by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Runs once when the screen enters composition. Both loads share one try, so if plans fails,
    // status is never fetched and stays null.
    LaunchedEffect(Unit) {
        try {
            plans = repo.membershipPlans()
            status = repo.membershipStatus()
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
        // The banner shows only for a PENDING latest application. It stays hidden while status is
        // null or still loading.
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
        SectionTitle("选择会员方案", "按你的节奏，认真认识合适的人")
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Plan ids must be unique, because LazyColumn throws on duplicate keys.
            items(plans, key = { it.id }) { plan ->
                val benefitLines = plan.benefits
                    .split("\n")
                    .map(String::trim)
                    .filter(String::isNotEmpty)
                // A card counts as activated when the membership is active and the latest
                // application is for this plan. It also counts when an approved application still
                // has something left to claim while the membership is inactive. That second case
                // ignores plan.id, so every card is marked and disabled while it holds. A null
                // status makes both checks false.
                val applied = status?.active == true && status?.latestApplication?.planId == plan.id
                val pendingClaim = status?.active == false &&
                    status?.latestApplication?.status == "APPROVED" &&
                    (status?.activation?.remainingToClaim ?: 0) > 0
                val activatedPlan = applied || pendingClaim
                val busy = submittingPlanId == plan.id
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color.White)
                        .border(1.dp, if (activatedPlan) ZhiaiColors.purple.copy(alpha = 0.55f) else ZhiaiColors.border, RoundedCornerShape(20.dp))
                        .padding(18.dp),
                ) {
                    Text(plan.name, color = ZhiaiColors.purpleDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text(plan.subtitle, color = ZhiaiColors.textSecondary, fontSize = 12.sp)
                    Spacer(Modifier.height(15.dp))
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text("¥${plan.price}", color = ZhiaiColors.purple, fontSize = 29.sp, fontWeight = FontWeight.Bold)
                        Text("/${plan.title}", color = ZhiaiColors.textSecondary, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(12.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        benefitLines.forEach { benefit ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // RoundedCornerShape(50) is a percentage, so the 6dp box is drawn
                                // as a round dot.
                                Box(Modifier.size(6.dp).clip(RoundedCornerShape(50)).background(ZhiaiColors.purple))
                                Spacer(Modifier.width(8.dp))
                                Text(benefit, color = ZhiaiColors.textSecondary, fontSize = 12.sp)
                            }
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    Button(
                        onClick = {
                            if (!activatedPlan && !busy) {
                                // Only one plan id is tracked. busy disables this plan's button
                                // alone, and the other plans stay tappable.
                                submittingPlanId = plan.id
                                scope.launch {
                                    try {
                                        repo.applyForMembership(plan.id, plan.price)
                                        // Status is re-fetched after applying so the PENDING
                                        // banner and the card markers show the new application.
                                        status = repo.membershipStatus()
                                        // price is a Long. A free plan (0L) gets a message without
                                        // the payment step.
                                        onToast(if (plan.price == 0L) "已提交申请，等待管理员审核" else "已提交申请，等待付款后由管理员审核")
                                    } catch (error: Exception) {
                                        onToast(error.message ?: "开通失败")
                                    } finally {
                                        // This runs on success and on failure, so the button
                                        // always becomes tappable again.
                                        submittingPlanId = null
                                    }
                                }
                            }
                        },
                        enabled = !activatedPlan && !busy,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ZhiaiColors.purple,
                            contentColor = Color.White,
                            disabledContainerColor = Color.LightGray,
                        ),
                    ) { Text(if (activatedPlan) "已申请" else "立即开通") }
                }
            }
        }
    }
}

@Composable
fun ProfileDetailScreen(
    user: UserCardUi,
    onBack: () -> Unit,
    onOpenMessages: (String) -> Unit,
    onToast: (String) -> Unit,
) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // Keyed on user.id, so opening another user resets to the passed card. That card is shown
    // until the full profile arrives.
    var profile by remember(user.id) { mutableStateOf(user) }
    var liked by remember(user.id) { mutableStateOf(false) }
    LaunchedEffect(user.id) {
        try {
            profile = repo.profile(user.id).toUi()
            // Liked means any sent like targets this user. If the profile call throws first, this
            // check is skipped and liked stays false.
            liked = repo.sentLikes().any { it.toUser.id == user.id }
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
                Text(profile.name, color = ZhiaiColors.purpleDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
        }
        item {
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    DetailPill("年龄", profile.age.toString())
                    DetailPill("城市", profile.city)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = {
                            if (!liked) {
                                scope.launch {
                                    try {
                                        repo.like(profile.id)
                                        liked = true
                                    } catch (error: Exception) {
                                        onToast(error.message ?: "操作失败")
                                    }
                                }
                            }
                        },
                        enabled = !liked,
                    ) { Text(if (liked) "已喜欢" else "喜欢") }
                    Button(onClick = { onOpenMessages(profile.id) }) { Text("发消息") }
                }
            }
        }
    }
}

@Composable
private fun DetailPill(label: String, value: String) {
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

@Composable
fun ActivityDetailScreen(activity: ActivityItem, onBack: () -> Unit, onToast: (String) -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // Defaults to not registered until the registration list loads. It resets when the activity
    // changes.
    var registered by remember(activity.id) { mutableStateOf(false) }
    var submitting by remember { mutableStateOf(false) }
    LaunchedEffect(activity.id) {
        try {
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
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Button(
                    onClick = {
                        if (!registered && !submitting) {
                            submitting = true
                            scope.launch {
                                try {
                                    repo.registerActivity(activity.id)
                                    // Set only on success. A failure leaves the button available
                                    // for a retry once submitting clears.
                                    registered = true
                                } catch (error: Exception) {
                                    onToast(error.message ?: "报名失败")
                                } finally {
                                    submitting = false
                                }
                            }
                        }
                    },
                    enabled = !registered && !submitting,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(50),
                ) { Text(if (registered) "已报名" else "立即报名") }
            }
        }
    }
}
