package com.privatia.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.ui.graphics.vector.ImageVector
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.UserCardUi

// What shows over the tabs; None shows the selected tab with its bottom bar.
sealed interface Overlay {
    data object None : Overlay
    data object Membership : Overlay
    data object Notifications : Overlay
    data class Profile(val user: UserCardUi) : Overlay
    data class Activity(val activity: ActivityItem) : Overlay
}

// The bottom bar's tabs, in the order they show.
enum class MainTab(val icon: ImageVector, val title: String) {
    Home(Icons.Outlined.Home, "首页"),
    Discover(Icons.Outlined.Explore, "发现"),
    Messages(Icons.Outlined.ChatBubbleOutline, "消息"),
    Activity(Icons.Outlined.CalendarMonth, "活动"),
    Mine(Icons.Outlined.Person, "我的"),
}
