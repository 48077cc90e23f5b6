/*
 * Small pieces of the activity tab: its header with the notification count, the category filter
 * pills and the card shown when the chosen category has no activities.
 */
package com.privatia.app.ui.screens.activity

import androidx.compose.runtime.Composable
import com.privatia.app.ui.components.EmptyCard
import com.privatia.app.ui.components.PillTabs
import com.privatia.app.ui.components.ZhiaiPageHeader

@Composable
internal fun ActivityScreenHeader(notificationCount: Int, onOpenNotifications: () -> Unit) {
    ZhiaiPageHeader(notificationCount = notificationCount, onNotifications = onOpenNotifications)
}

// The labels are the ones ActivityScreen's filter matches.
@Composable
internal fun ActivityCategoryTabs(selected: String, onSelect: (String) -> Unit) {
    PillTabs(listOf("全部", "户外", "联谊", "轻社交"), selected, onSelect)
}

@Composable
internal fun EmptyActivityState() {
    EmptyCard("暂无该类活动")
}
