package com.privatia.app.ui.screens.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.ui.components.ZhiaiPageHeader
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.launch

@Composable
fun MineScreen(
    unreadCount: Int,
    onOpenMembership: () -> Unit,
    onOpenNotifications: () -> Unit,
    onLogout: () -> Unit,
    onToast: (String) -> Unit,
) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    LazyColumn(Modifier.fillMaxSize().background(ZhiaiColors.pageBackground)) {
        item { ZhiaiPageHeader(showCity = false, notificationCount = unreadCount, onNotifications = onOpenNotifications) }
        item { TextButton(onClick = { scope.launch { MineScreenLogoutAction(repo, onLogout).logout() } }) { Text("退出登录") } }
    }
}
