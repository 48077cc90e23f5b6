/*
 * Shows the user's notifications from the application repository, lets them mark all or one as
 * read, and passes a tapped item's action target to the caller. NotificationsScreen holds the list
 * and a loading flag in remembered state and fills them through refresh, once when first composed
 * and again after mark-all succeeds. NotificationRow draws each entry, styled by whether it is
 * read, and takes its icon from notificationIcon. EmptyNotice stands in for the list while loading
 * or when it is empty. After any successful read update the caller gets onStateChanged, and every
 * failure is reported through onToast.
 */
package com.privatia.app.ui.screens.notifications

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CardMembership
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.NotificationItem
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@Composable
fun NotificationsScreen(
    onBack: () -> Unit,
    onAction: (String) -> Unit,
    onStateChanged: () -> Unit,
    onToast: (String) -> Unit
) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // The list starts empty and loading starts true, so the first frame shows the loading notice
    // rather than the empty notice.
    var items by remember { mutableStateOf<List<NotificationItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }

    // On success refresh replaces the list. On failure it leaves the old list in place and shows a
    // toast. In every case it clears loading in finally, so the loading notice cannot stay up
    // after an error.
    suspend fun refresh() {
        try {
            items = repo.notifications().items
        } catch (e: CancellationException) {
            // Leaving the screen while it loads is not a failure.
            throw e
        } catch (e: Exception) {
            // The fixed text is used only when the exception carries no message.
            onToast(e.message ?: "通知加载失败")
        } finally {
            loading = false
        }
    }

    // The Unit key makes this run once each time the screen enters composition, so leaving and
    // returning reloads the list.
    LaunchedEffect(Unit) {
        refresh()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ZhiaiColors.pageBackground)
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
            Text("通知中心", Modifier.weight(1f), color = ZhiaiColors.textPrimary, fontWeight = FontWeight.ExtraBold, fontSize = 21.sp)
            // The button shows only while at least one item has a null readAt. Once mark-all
            // succeeds, refresh marks every item read and the button disappears.
            if (items.any { it.readAt == null }) {
                TextButton(onClick = {
                    scope.launch {
                        loading = true
                        // On success, refresh runs first and clears loading, so the list is
                        // current before onStateChanged fires. On failure refresh never runs, so
                        // loading has to be cleared here by hand.
                        runCatching { repo.markAllNotificationsRead() }
                            .onSuccess { refresh(); onStateChanged(); onToast("通知已读") }
                            .onFailure { loading = false; onToast(it.message ?: "通知状态更新失败") }
                    }
                }) { Text("全部已读") }
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(11.dp)
        ) {
            // This adds at most one leading notice and does not replace the rows. During a
            // mark-all reload the loading notice appears above the rows that are already there.
            when {
                loading -> item { EmptyNotice("通知加载中") }
                items.isEmpty() -> item { EmptyNotice("暂无通知") }
            }

            // Rows are keyed by id so each keeps its identity across reloads. LazyColumn rejects
            // duplicate keys, so ids must be unique within the list.
            items(items, key = { it.id }) { item ->
                NotificationRow(item) {
                    scope.launch {
                        runCatching {
                            // Items that are already read skip the server calls and go straight to
                            // navigation.
                            if (item.readAt == null) {
                                repo.markNotificationRead(item.id)
                                // The list is reloaded directly instead of through refresh, so the
                                // loading flag never changes for a single tap. If this reload
                                // throws, the toast shows and navigation is skipped, just as when
                                // marking read fails.
                                items = repo.notifications().items
                                onStateChanged()
                            }
                            // A non-blank actionCode wins over targetType; when both are null or
                            // blank the tap only marks the item read and does not navigate. This
                            // runs only after marking read succeeded, so a failed update shows a
                            // toast and never navigates.
                            val target = item.actionCode?.takeIf { it.isNotBlank() } ?: item.targetType
                            if (!target.isNullOrBlank()) onAction(target)
                        }.onFailure { onToast(it.message ?: "通知状态更新失败") }
                    }
                }
            }
        }
    }
}

@Composable
private fun NotificationRow(item: NotificationItem, onClick: () -> Unit) {
    // Here unread means a null readAt. That one flag sets the card opacity, the icon colours, the
    // pink dot and the footer label.
    val unread = item.readAt == null
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(if (unread) Color.White else Color.White.copy(alpha = 0.72f))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(CircleShape)
                .background(if (unread) ZhiaiColors.purple.copy(alpha = 0.11f) else ZhiaiColors.bgPrimary),
            contentAlignment = Alignment.Center
        ) {
            Icon(notificationIcon(item.type), contentDescription = null, tint = if (unread) ZhiaiColors.purple else ZhiaiColors.textTertiary)
        }
        Spacer(Modifier.size(11.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(item.title, Modifier.weight(1f), color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
                if (unread) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(ZhiaiColors.pink))
                }
            }
            Text(
                item.body,
                color = ZhiaiColors.textSecondary,
                fontSize = 12.sp,
                lineHeight = 18.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            // An action that is still pending and unresolved takes priority over the read/unread
            // label, even when the item has already been read.
            if (item.requiresAction && item.resolvedAt == null) {
                Text(
                    text = "待处理 · 点击前往",
                    color = ZhiaiColors.pink,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            } else {
                Text(if (unread) "点击查看" else "已读", color = ZhiaiColors.textTertiary, fontSize = 10.sp)
            }
        }
    }
}

/**
 * The checks run in order and are case-sensitive; the first match wins. For example, "CHAT_LIKE"
 * gets the chat icon because CHAT is tested first. "MATCH" has to be an exact match, while the
 * other keywords only need to appear somewhere in the string. Any type with no match gets the
 * generic bell icon.
 */
private fun notificationIcon(type: String): ImageVector = when {
    type.contains("CHAT") || type == "MATCH" -> Icons.Outlined.ChatBubbleOutline
    type.contains("LIKE") -> Icons.Outlined.FavoriteBorder
    type.contains("ACTIVITY") -> Icons.Outlined.CalendarMonth
    type.contains("VERIFICATION") -> Icons.Outlined.VerifiedUser
    type.contains("MEMBERSHIP") -> Icons.Outlined.CardMembership
    else -> Icons.Outlined.NotificationsNone
}

/**
 * One card serves both the loading state and the empty state; only the text passed in changes.
 */
@Composable
private fun EmptyNotice(text: String) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(Color.White)
            .padding(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(Icons.Outlined.NotificationsNone, contentDescription = null, tint = ZhiaiColors.purple, modifier = Modifier.size(36.dp))
        Text(text, color = ZhiaiColors.textSecondary, fontSize = 13.sp)
    }
}
