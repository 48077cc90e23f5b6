package com.privatia.app.ui.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.privatia.app.ui.components.ZhiaiPageHeader
import com.privatia.app.ui.theme.ZhiaiColors

@Composable
fun MessagesScreen(
    initialChatOpenId: String?,
    onConsumeOpenChat: () -> Unit,
    onNavigateNotifications: () -> Unit,
    unreadCount: Int,
    onNotificationsChanged: () -> Unit,
    onToast: (String) -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize().background(ZhiaiColors.pageBackground)) {
        item { ZhiaiPageHeader(showCity = false, notificationCount = unreadCount, onNotifications = onNavigateNotifications) }
    }
}
