/*
 * Builds the activity list screen. It loads activities and the user's registrations from the
 * repository once, then filters them by the selected category tab. The first match is drawn as a
 * large featured card and the rest as compact list cards; an empty state appears when nothing
 * matches. Register taps go to registerActivity, which receives the state holders themselves
 * rather than their values, so it can change what the screen reads. Both card composables are
 * stateless: they draw an ActivityItem and an isRegistered flag, and report taps through onOpen
 * and onRegister.
 */
package com.privatia.app.ui.screens.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.asDisplayPrice
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.ui.components.ActivityCover
import com.privatia.app.ui.components.StatusPill
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.CancellationException


@Composable
fun ActivityScreen(
    onOpenActivity: (ActivityItem) -> Unit,
    onOpenNotifications: () -> Unit,
    notificationCount: Int,
    onToast: (String) -> Unit,
) {
    // The repository comes from the application singleton instead of being passed in as a
    // parameter.
    val repo: AppRepository = PrivaTiaApplication.instance.repository
    // Activities and registered ids are kept as MutableState objects so they can be handed to
    // registerActivity. The delegated vars on the next lines read and write the same state.
    val activitiesState = remember { mutableStateOf<List<ActivityItem>>(emptyList()) }
    var activities by activitiesState
    // The category holds the selected tab label. The default "全部" matches no branch of the filter
    // below, so it falls to else and shows every activity.
    var category by remember { mutableStateOf("全部") }
    val registeredIdsState = remember { mutableStateOf<Set<String>>(emptySet()) }
    var registeredIds by registeredIdsState
    val scope = rememberCoroutineScope()

    // The Unit key runs this load once when the screen enters composition, not on each
    // recomposition. Activities are assigned before registrations are requested, so if the second
    // call throws, the list still shows with nothing marked as registered.
    LaunchedEffect(Unit) {
        try {
            activities = repo.activities()
            registeredIds = repo.myActivityRegistrations().map { it.activity.id }.toSet()
        } catch (e: CancellationException) {
            // Leaving the screen while it loads is not a failure.
            throw e
        } catch (e: Exception) {
            // An exception without a message still produces a toast, using the fallback text.
            onToast(e.message ?: "活动加载失败")
        }
    }

    // This is recomputed on every recomposition. An activity matches by its backend category code
    // or by a keyword in its title. For example, a "SOCIAL" activity appears under both the 联谊 and
    // 轻社交 tabs.
    val filteredActivities = activities.filter { activity ->
        when (category) {
            "户外" -> activity.category == "OUTDOOR" || activity.title.contains("徒步")
            "联谊" -> activity.category == "SOCIAL" || activity.title.contains("联谊")
            "轻社交" -> activity.category == "SOCIAL" || activity.title.contains("咖啡") || activity.title.contains("桌游")
            else -> true
        }
    }

    // Registers for the activity, then marks it as registered and bumps its local count
    fun register(activity: ActivityItem) =
        registerActivity(scope, repo, onToast, registeredIdsState, activitiesState, activity)

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(ZhiaiColors.pageBackground),
        contentPadding = PaddingValues(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            ActivityScreenHeader(
                notificationCount = notificationCount,
                onOpenNotifications = onOpenNotifications,
            )
        }
        item {
            ActivityCategoryTabs(selected = category) { category = it }
        }
        // Only the first filtered activity becomes the featured card. With no matches this adds no
        // item.
        filteredActivities.firstOrNull()?.let { activity ->
            item {
                FeaturedActivityCard(
                    activity = activity,
                    isRegistered = activity.id in registeredIds,
                    onOpen = { onOpenActivity(activity) },
                    onRegister = { register(activity) },
                )
            }
        }
        // drop(1) keeps the featured activity out of the list. Keying by id means ids must be
        // unique within the filtered list, because LazyColumn rejects duplicate keys.
        if (filteredActivities.size > 1) {
            items(filteredActivities.drop(1), key = { it.id }) { activity ->
                ActivityListCard(
                    activity = activity,
                    isRegistered = activity.id in registeredIds,
                    onOpen = { onOpenActivity(activity) },
                    onRegister = { register(activity) },
                )
            }
        }
        // This also shows while the initial load is still running or after it failed, since the
        // list is then empty.
        if (filteredActivities.isEmpty()) {
            item { EmptyActivityState() }
        }
    }
}

@Composable
internal fun FeaturedActivityCard(
    activity: ActivityItem,
    isRegistered: Boolean,
    onOpen: () -> Unit,
    onRegister: () -> Unit,
) {
    // The row is clipped before clickable, so the ripple stays inside the rounded shape. Its
    // height is fixed at 190dp, and the cover below is 158dp.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(190.dp)
            .clip(RoundedCornerShape(25.dp))
            .clickable(onClick = onOpen)
            .background(Color.White)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weights 1.08 and 0.92 sum to 2, so after the 10dp spacer the text takes about 54% of
        // the width and the cover about 46%.
        Column(
            modifier = Modifier.weight(1.08f),
            verticalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            Text("本周热门活动", color = Color(0xFFFF6B2D), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(
                activity.title,
                color = ZhiaiColors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 2,
            )
            // A null subtitle falls back to a fixed tagline.
            Text(activity.subtitle ?: "在真实场景里，遇见同频的 TA", color = ZhiaiColors.textSecondary, fontSize = 12.sp, maxLines = 2)
            // A null registered count is shown as 0.
            Text("${activity.registeredCount ?: 0} 人已报名", color = ZhiaiColors.textTertiary, fontSize = 11.sp)
            // Once the activity is registered, the button turns grey and its clickable is
            // disabled, so this card cannot call onRegister again.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (isRegistered) SolidColor(ZhiaiColors.textTertiary) else ZhiaiColors.primaryGradient)
                    .clickable(enabled = !isRegistered, onClick = onRegister)
                    .padding(horizontal = 18.dp, vertical = 9.dp),
            ) {
                Text(if (isRegistered) "已报名" else "立即报名", color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.width(10.dp))
        ActivityCover(
            activity = activity,
            modifier = Modifier
                .weight(0.92f)
                .height(158.dp)
                .clip(RoundedCornerShape(19.dp)),
        )
    }
}

@Composable
internal fun ActivityListCard(
    activity: ActivityItem,
    isRegistered: Boolean,
    onOpen: () -> Unit,
    onRegister: () -> Unit,
) {
    // This card has no fixed height, so its height follows the taller of the 142dp cover and the
    // text column.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(Color.White)
            .clickable(onClick = onOpen)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Box stacks the status pill over the top-left corner of the cover, inset by 8dp.
        Box {
            ActivityCover(
                activity = activity,
                modifier = Modifier
                    .size(width = 120.dp, height = 142.dp)
                    .clip(RoundedCornerShape(17.dp)),
            )
            // The pill shows green for registered and pink for open, driven only by isRegistered.
            val statusText = if (isRegistered) "已报名" else "报名中"
            val statusColor = if (isRegistered) Color(0xFF2BCB8E) else ZhiaiColors.pink
            StatusPill(statusText, statusColor, Modifier.padding(8.dp))
        }
        Spacer(Modifier.width(12.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = activity.title,
                    color = ZhiaiColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The favourite icon only has a content description; no click handler is attached.
                Icon(Icons.Outlined.FavoriteBorder, "收藏", tint = ZhiaiColors.textTertiary, modifier = Modifier.size(21.dp))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This verified label is shown on every card, whatever the activity data.
                Icon(Icons.Outlined.Verified, null, tint = Color(0xFF2BCB8E), modifier = Modifier.size(15.dp))
                Text(" 实名认证可报", color = Color(0xFF2BCB8E), fontSize = 10.sp)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.CalendarMonth, null, tint = ZhiaiColors.textTertiary, modifier = Modifier.size(15.dp))
                // An ISO-style start time keeps its first 16 characters (date, hours and minutes)
                // with the T separator turned into a space. A null start time shows the fallback
                // text instead.
                Text(
                    " ${activity.startTime?.take(16)?.replace('T', ' ') ?: "本周末 14:00"}",
                    color = ZhiaiColors.textSecondary,
                    fontSize = 10.sp,
                    maxLines = 1,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.LocationOn, null, tint = ZhiaiColors.textTertiary, modifier = Modifier.size(15.dp))
                // listOfNotNull drops whichever of district and location is null; with only a
                // district present, just the district shows. When both are null or blank, the
                // joined text is blank and ifBlank substitutes the city name.
                Text(
                    " ${listOfNotNull(activity.district, activity.location).joinToString(" · ").ifBlank { "长沙" }}",
                    color = ZhiaiColors.textSecondary,
                    fontSize = 10.sp,
                    maxLines = 1,
                )
            }
            // As on the featured card, a null count becomes 0.
            Text(
                "${activity.registeredCount ?: 0}人已报名 · 名额有限",
                color = ZhiaiColors.textTertiary,
                fontSize = 10.sp,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A display price of exactly "0" shows the free label. Any other value is prefixed
                // with the yuan sign.
                Text(
                    text = if (activity.price.asDisplayPrice() == "0") "免费" else "¥${activity.price.asDisplayPrice()}",
                    color = ZhiaiColors.pink,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The weighted spacer pushes the register button to the right edge, whatever the
                // price width.
                Spacer(Modifier.weight(1f))
                // Same behaviour as the featured card's button: grey and not clickable once
                // registered.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(if (isRegistered) SolidColor(ZhiaiColors.textTertiary) else ZhiaiColors.primaryGradient)
                        .clickable(enabled = !isRegistered, onClick = onRegister)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    // The unregistered label differs from the featured card's, but the registered
                    // label is the same.
                    Text(if (isRegistered) "已报名" else "去报名", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
