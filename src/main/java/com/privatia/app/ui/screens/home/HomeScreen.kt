/*
 * Builds the home tab: a header, a promo image carousel, three shortcut tiles and a list of
 * recommended users. Recommendations load once when the screen enters composition and are mapped
 * to UI cards in remembered state. A load failure only shows a toast and leaves the list empty.
 * Every navigation target, whether profile, discover, activity, membership or notifications, goes
 * out through the callbacks, so the screen itself holds no route state.
 */
package com.privatia.app.ui.screens.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.R
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.model.toUi
import com.privatia.app.ui.components.IosSectionHeader
import com.privatia.app.ui.components.ProfilePhoto
import com.privatia.app.ui.components.ZhiaiPageHeader
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.CancellationException

@Composable
fun HomeScreen(
    onOpenProfile: (UserCardUi) -> Unit,
    onOpenMembership: () -> Unit,
    onJumpToDiscover: () -> Unit,
    onOpenNotifications: () -> Unit,
    onJumpToActivity: () -> Unit,
    unreadCount: Int,
    onToast: (String) -> Unit,
) {
    // The repository comes from the application singleton, not from a parameter.
    val repo = PrivaTiaApplication.instance.repository
    // Kept in plain remember, so the list starts empty again each time Home re-enters composition
    // and is refetched.
    var users by remember { mutableStateOf<List<UserCardUi>>(emptyList()) }
    // Keyed on Unit, so recomposition never refetches. Only leaving and coming back to Home does.
    LaunchedEffect(Unit) {
        try {
            users = repo.recommendations().map { it.toUi() }
        } catch (e: CancellationException) {
            // Leaving Home while it loads is not a failure.
            throw e
        } catch (e: Exception) {
            // An exception with no message falls back to a fixed toast text. Users stay at their
            // previous value, which is empty on first load.
            onToast(e.message ?: "推荐加载失败")
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(ZhiaiColors.pageBackground),
        contentPadding = PaddingValues(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            // The header's search action jumps to the discover tab, since Home has no search of
            // its own.
            ZhiaiPageHeader(notificationCount = unreadCount, onSearch = onJumpToDiscover, onNotifications = onOpenNotifications)
        }
        item {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Three fixed drawables with no click handler, cropped to 260×116dp.
                items(listOf(R.drawable.promo_factory_youth, R.drawable.promo_shift_social, R.drawable.promo_verified_safe)) { promo ->
                    Image(
                        painterResource(promo),
                        contentDescription = null,
                        modifier = Modifier.size(width = 260.dp, height = 116.dp).clip(RoundedCornerShape(20.dp)),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
        item {
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each label is paired with its callback. With weight 1f each, the three tiles
                // take equal thirds of the row.
                listOf("发现" to onJumpToDiscover, "活动" to onJumpToActivity, "会员" to onOpenMembership).forEach { (label, onClick) ->
                    Text(
                        label,
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(18.dp))
                            .background(Color.White)
                            .clickable(onClick = onClick)
                            .padding(vertical = 16.dp),
                        color = ZhiaiColors.purpleDark,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        item {
            IosSectionHeader("今日推荐", "认真认识合适的人", modifier = Modifier.padding(horizontal = 16.dp))
        }
        // Keyed by user id so rows keep their identity when the list is replaced. Compose's lazy
        // lists throw on duplicate keys, so ids in one response must be unique.
        items(users, key = { it.id }) { user ->
            Row(
                Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color.White)
                    .clickable { onOpenProfile(user) }
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ProfilePhoto(user, Modifier.size(64.dp).clip(RoundedCornerShape(16.dp)))
                Column(Modifier.padding(start = 12.dp).weight(1f)) {
                    Text(user.nickname, color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
                    Text(
                        listOfNotNull(user.age?.let { "${it}岁" }, user.district ?: user.city, user.occupation).joinToString(" · "),
                        color = ZhiaiColors.textSecondary,
                        fontSize = 12.sp,
                    )
                    // The reasons line is left out entirely when the list is empty, not shown as a
                    // blank line.
                    if (user.matchReasons.isNotEmpty()) {
                        Text(user.matchReasons.joinToString(" · "), color = ZhiaiColors.pink, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}
