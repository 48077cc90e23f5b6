/*
 * Hosts the app's root Compose UI. PrivaTiaApp watches the token store's login flow and shows
 * either the login screen or the main shell, with one snackbar host layered over both. MainShell
 * keeps the selected bottom tab, an optional full-screen overlay, a pending conversation id and
 * the notification summary in remembered state, and child screens navigate by writing those states
 * through their callbacks. Each tab or overlay change re-runs the notification refresh. The back
 * key unwinds the keyboard, then the overlay, then the tab, before a timed double press sends the
 * app to the background.
 */
package com.privatia.app.ui.navigation

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.NotificationSummary
import com.privatia.app.ui.screens.activity.ActivityScreen
import com.privatia.app.ui.screens.common.ActivityDetailScreen
import com.privatia.app.ui.screens.common.MembershipScreen
import com.privatia.app.ui.screens.common.ProfileDetailScreen
import com.privatia.app.ui.screens.discover.DiscoverScreen
import com.privatia.app.ui.screens.home.HomeScreen
import com.privatia.app.ui.screens.login.LoginScreen
import com.privatia.app.ui.screens.messages.MessagesScreen
import com.privatia.app.ui.screens.mine.MineScreen
import com.privatia.app.ui.screens.notifications.NotificationsScreen
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.launch

/**
 * Picks login or main UI from hasToken alone; collectAsState starts at false, so the login screen
 * renders until the flow emits its first value.
 */
@Composable
fun PrivaTiaApp() {
    val tokenStore = PrivaTiaApplication.instance.tokenStore
    val hasToken by tokenStore.isLoggedInFlow.collectAsState(initial = false)
    // Bumped on login and logout; it does not choose the screen, hasToken does.
    var sessionTick by remember { mutableStateOf(0) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // showSnackbar suspends until the message is dismissed, so each toast runs in its own
    // coroutine in the composition's scope and the host shows queued messages one after another.
    fun toast(message: String) {
        scope.launch { snackbar.showSnackbar(message) }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        if (!hasToken) {
            LoginScreen {
                sessionTick += 1
            }
        } else {
            MainShell(
                onToast = ::toast,
                onLogout = { sessionTick += 1 },
            )
        }
        // Placed after the screen branch inside the root Box, so it draws above both login and
        // main UI; the 88 dp bottom padding lifts messages clear of the bottom bar.
        SnackbarHost(
            hostState = snackbar,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 88.dp),
        )
        // Reading the tick makes session changes recompose the root.
        sessionTick
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MainShell(
    onToast: (String) -> Unit,
    onLogout: () -> Unit,
) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // The as? cast gives null when the context is not an Activity, and the final back step then
    // does nothing.
    val activity = LocalContext.current as? Activity
    val keyboard = LocalSoftwareKeyboardController.current
    // Read during composition so the back handler knows whether the keyboard is open.
    val imeVisible = WindowInsets.isImeVisible
    // Tab and overlay are kept as MutableState holders as well as delegated vars because
    // NotificationActionHandler receives the holders themselves; any write made through them shows
    // up in tab and overlay.
    val tabState = remember { mutableStateOf(MainTab.Home) }
    var tab by tabState
    val overlayState = remember { mutableStateOf<Overlay>(Overlay.None) }
    var overlay by overlayState
    // Conversation to open when the Messages tab shows; a profile's message action sets it, and
    // onConsumeOpenChat clears it so later visits pass null.
    var openConversationId by remember { mutableStateOf<String?>(null) }
    val notificationSummaryState = remember { mutableStateOf(NotificationSummary()) }
    val notificationSummary by notificationSummaryState
    // Time of the last back press that asked to confirm exit; starting at 0 means the first press
    // always falls to the toast branch.
    var lastExitBackAt by remember { mutableStateOf(0L) }

    // Keyed on tab and overlay, so every navigation cancels a running refresh and starts a new one
    // for the summary behind the badges.
    LaunchedEffect(tab, overlay) {
        refreshNotificationSummary(repo, notificationSummaryState)
    }

    // Only the first matching case acts. Example: a press at 10,000 ms stores the time and shows
    // the hint; a press at 11,500 ms is 1,500 ms later, within 2,000, so the task moves to the
    // back; a press at 12,500 ms instead would be 2,500 ms later, so it shows the hint again and
    // resets the timer.
    BackHandler {
        when {
            imeVisible -> keyboard?.hide()
            overlay !is Overlay.None -> overlay = Overlay.None
            tab != MainTab.Home -> tab = MainTab.Home
            System.currentTimeMillis() - lastExitBackAt <= 2000 -> activity?.moveTaskToBack(true)
            else -> {
                lastExitBackAt = System.currentTimeMillis()
                onToast("再按一次返回桌面")
            }
        }
    }

    // The bottom bar is omitted while any overlay is open, so overlays get the full height; its
    // badge uses unreadMessages while the screens get totalUnread.
    Scaffold(containerColor = ZhiaiColors.bgPrimary, bottomBar = {
        if (overlay is Overlay.None) BottomBar(tab, notificationSummary.unreadMessages) { tab = it }
    }) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Binding the overlay to current lets the Profile and Activity branches read their
            // payload through a smart cast.
            when (val current = overlay) {
                // With no overlay, the selected tab decides the body.
                Overlay.None -> when (tab) {
                    MainTab.Home -> HomeScreen(
                        onOpenProfile = { overlay = Overlay.Profile(it) },
                        onOpenMembership = { overlay = Overlay.Membership },
                        onJumpToDiscover = { tab = MainTab.Discover },
                        onOpenNotifications = { overlay = Overlay.Notifications },
                        onJumpToActivity = { tab = MainTab.Activity },
                        unreadCount = notificationSummary.totalUnread,
                        onToast = onToast,
                    )
                    MainTab.Discover -> DiscoverScreen(
                        onOpenProfile = { overlay = Overlay.Profile(it) },
                        onOpenMessages = { tab = MainTab.Messages },
                        onOpenNotifications = { overlay = Overlay.Notifications },
                        notificationCount = notificationSummary.totalUnread,
                        onToast = onToast,
                    )
                    // This screen and the notifications overlay each get a
                    // NotificationRefreshClick built on the same summary state holder.
                    MainTab.Messages -> MessagesScreen(
                        initialChatOpenId = openConversationId,
                        onConsumeOpenChat = { openConversationId = null },
                        onNavigateNotifications = { overlay = Overlay.Notifications },
                        unreadCount = notificationSummary.totalUnread,
                        onNotificationsChanged = NotificationRefreshClick(scope, repo, notificationSummaryState),
                        onToast = onToast,
                    )
                    MainTab.Activity -> ActivityScreen(
                        notificationCount = notificationSummary.totalUnread,
                        onOpenActivity = { overlay = Overlay.Activity(it) },
                        onOpenNotifications = { overlay = Overlay.Notifications },
                        onToast = onToast,
                    )
                    MainTab.Mine -> MineScreen(
                        unreadCount = notificationSummary.totalUnread,
                        onOpenMembership = { overlay = Overlay.Membership },
                        onOpenNotifications = { overlay = Overlay.Notifications },
                        onLogout = onLogout,
                        onToast = onToast,
                    )
                }
                // Closing an overlay sets Overlay.None only, so the tab that was showing before
                // comes back unchanged.
                Overlay.Membership -> MembershipScreen({ overlay = Overlay.None }, onToast)
                Overlay.Notifications -> NotificationsScreen(
                    onBack = { overlay = Overlay.None },
                    onAction = NotificationActionHandler(onToast, scope, overlayState, tabState, repo),
                    onStateChanged = NotificationRefreshClick(scope, repo, notificationSummaryState),
                    onToast = onToast,
                )
                is Overlay.Profile -> ProfileDetailScreen(
                    user = current.user,
                    onBack = { overlay = Overlay.None },
                    onMessage = { conversationId ->
                        overlay = Overlay.None
                        openConversationId = conversationId
                        tab = MainTab.Messages
                    },
                    onToast = onToast,
                )
                is Overlay.Activity -> ActivityDetailScreen(current.activity, { overlay = Overlay.None }, onToast)
            }
        }
    }
}

/**
 * Draws one clickable column per MainTab entry in entries order; the selected tab is tinted purple
 * and semi-bold, and the others are tertiary and normal weight.
 */
@Composable
private fun BottomBar(
    selected: MainTab,
    unreadMessages: Int,
    onSelect: (MainTab) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .shadow(8.dp)
            .background(Color.White)
            .padding(horizontal = 5.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MainTab.entries.forEach { item ->
            val active = item == selected
            Column(
                modifier = Modifier
                    .clickable { onSelect(item) }
                    .padding(horizontal = 12.dp, vertical = 5.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box {
                    Icon(
                        imageVector = item.icon,
                        contentDescription = item.title,
                        modifier = Modifier.size(25.dp),
                        tint = if (active) ZhiaiColors.purple else ZhiaiColors.textTertiary,
                    )
                    // The badge appears only on the Messages tab when its count is positive,
                    // pinned to the icon's top-end corner.
                    if (item == MainTab.Messages && unreadMessages > 0) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(16.dp)
                                .clip(CircleShape)
                                .background(ZhiaiColors.error),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Counts above 99 are capped, so 150 shows as 99+ and 7 shows as 7.
                            Text(
                                text = if (unreadMessages > 99) "99+" else unreadMessages.toString(),
                                color = Color.White,
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(2.dp))
                Text(
                    text = item.title,
                    color = if (active) ZhiaiColors.purple else ZhiaiColors.textTertiary,
                    fontSize = 12.sp,
                    fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                )
            }
        }
    }
}
