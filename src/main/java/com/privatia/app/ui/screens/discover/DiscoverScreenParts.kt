/*
 * Stateless building blocks for the discover screen: the header, the search field, the mode tabs,
 * the featured user card and its action rows, the empty state and an activity banner. None of them
 * holds state. The caller passes in every value, such as the query, the selected tab and the liked
 * or sent flags, and every tap goes back out through a callback. The caller therefore owns
 * filtering, mode switching, sending and navigation.
 */
package com.privatia.app.ui.screens.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.ui.components.EmptyCard
import com.privatia.app.ui.components.PillTabs
import com.privatia.app.ui.components.ZhiaiPageHeader
import com.privatia.app.ui.theme.ZhiaiColors

@Composable
internal fun DiscoverHeader(notificationCount: Int, onOpenNotifications: () -> Unit) {
    // Only forwards the unread count and the tap. The header's search action is left unset here,
    // unlike on the home screen.
    ZhiaiPageHeader(notificationCount = notificationCount, onNotifications = onOpenNotifications)
}

// Searches the page already loaded for the selected mode.
@Composable
internal fun DiscoverSearch(query: String, onQueryChange: (String) -> Unit, selectedTab: String) {
    // The field keeps no text of its own. What it shows is always the query passed in, so typing
    // only appears once the caller feeds the new value back.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
        singleLine = true,
        leadingIcon = { Icon(Icons.Outlined.Search, null) },
        placeholder = { Text("在「$selectedTab」中搜索昵称、职业、区域", fontSize = 13.sp) },
    )
}

// The labels are the ones DiscoverScreen maps to recommendation modes.
@Composable
internal fun DiscoverTabs(selectedTab: String, onSelect: (String) -> Unit) {
    // The selected label is passed through unchanged, so a label edited here must match what the
    // caller compares against.
    PillTabs(listOf("推荐", "附近", "工作圈", "作息匹配"), selectedTab, onSelect)
}

// The featured user's card with the greeting and message actions under it.
@Composable
internal fun FeaturedCard(
    user: UserCardUi,
    isLiked: Boolean,
    onOpen: () -> Unit,
    onSmile: () -> Unit,
    onLike: () -> Unit,
    onMessage: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Open and like go to the card itself. Smile and message only appear as the two buttons
        // below it.
        DiscoverFeatureCard(user = user, isLiked = isLiked, onOpen = onOpen, onLike = onLike)
        // Each button has weight 1f, so the two split the row width equally.
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onSmile, modifier = Modifier.weight(1f)) { Text("打招呼") }
            OutlinedButton(onClick = onMessage, modifier = Modifier.weight(1f)) { Text("去聊天") }
        }
    }
}

/**
 * Three equal-width buttons for the featured user: skip, send a like and open a chat named after
 * the user's nickname.
 */
@Composable
internal fun FeaturedActions(
    user: UserCardUi,
    isSent: Boolean,
    onPass: () -> Unit,
    onSend: () -> Unit,
    onChat: () -> Unit,
) {
    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onPass, modifier = Modifier.weight(1f)) { Text("跳过") }
        // Once isSent is true the button is disabled and its label switches to "已发心意", so this
        // button cannot send the same user a second like.
        OutlinedButton(onClick = onSend, enabled = !isSent, modifier = Modifier.weight(1f)) {
            Text(if (isSent) "已发心意" else "发送心意")
        }
        OutlinedButton(onClick = onChat, modifier = Modifier.weight(1f)) { Text("和${user.nickname}聊") }
    }
}

// Shown when the mode has nobody to show, or needs a profile field the user has not filled.
@Composable
internal fun EmptyState(requiredProfileField: String?) {
    // A null field gives the generic message. Otherwise the field name is inserted, so "职业"
    // becomes "完善资料中的「职业」后即可查看".
    EmptyCard(if (requiredProfileField == null) "暂时没有合适的人，换个方式看看" else "完善资料中的「$requiredProfileField」后即可查看")
}

@Composable
internal fun ActivityEntryCard() {
    // The first padding insets the pink rounded box 16dp from the screen edges, and the last pads
    // its content inside it. The row has no click modifier, so it only points the user to the
    // activity tab.
    Row(
        Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(ZhiaiColors.softPink)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.CalendarMonth, null, tint = ZhiaiColors.pink, modifier = Modifier.size(28.dp))
        Column(Modifier.padding(start = 12.dp)) {
            Text("同城线下活动", color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
            Text("在「活动」页报名，线下认识同频的人", color = ZhiaiColors.textSecondary, fontSize = 12.sp)
        }
    }
}
