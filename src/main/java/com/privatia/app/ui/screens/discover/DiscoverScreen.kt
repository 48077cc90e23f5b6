/*
 * Builds the discover feed: for the selected tab it loads a recommendation page from the
 * application repository, filters it locally by the search text, and lays out the header, search
 * box, tabs, a featured user with actions, and the remaining results in one LazyColumn. The IDs of
 * users already liked are preloaded once and kept in a state holder that both like actions share,
 * so the heart and send states follow the same set. Changing the tab restarts the load effect,
 * which cancels any load still running. DiscoverFeatureCard draws a tall photo card with a dark
 * gradient, badges, profile text and a like button.
 */
package com.privatia.app.ui.screens.discover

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.VerifiedUser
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.model.toUi
import com.privatia.app.ui.components.ProfilePhoto
import com.privatia.app.ui.components.StatusPill
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun DiscoverScreen(
    onOpenProfile: (UserCardUi) -> Unit,
    onOpenMessages: () -> Unit,
    onOpenNotifications: () -> Unit,
    notificationCount: Int,
    onToast: (String) -> Unit,
) {
    // The repository is read from the application singleton on every recomposition rather than
    // being remembered.
    val repository = PrivaTiaApplication.instance.repository
    var users by remember { mutableStateOf<List<UserCardUi>>(emptyList()) }
    var selectedTab by remember { mutableStateOf("推荐") }
    var query by remember { mutableStateOf("") }
    // Kept as a State object as well as a delegate so the holder itself can be passed to
    // DiscoverHeaderItem; the same applies to the filter label, the required field and the liked
    // IDs below.
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val filterLabelState = remember { mutableStateOf("") }
    var filterLabel by filterLabelState
    val requiredProfileFieldState = remember { mutableStateOf<String?>(null) }
    var requiredProfileField by requiredProfileFieldState
    val likedUserIdsState = remember { mutableStateOf(emptySet<String>()) }
    var likedUserIds by likedUserIdsState
    val scope = rememberCoroutineScope()

    // The Unit key runs this once while the screen stays in composition, so the liked set is not
    // reloaded on tab changes.
    LaunchedEffect(Unit) {
        try {
            likedUserIds = repository.sentLikes().map { it.toUser.id }.toSet()
        } catch (_: Exception) {
            // Liked state stays empty if the preload fails.
        }
    }

    // Keyed on selectedTab, so selecting another tab cancels this block and starts a fresh load
    // for the new mode.
    LaunchedEffect(selectedTab) {
        loading = true
        try {
            // Maps the visible tab label to the repository mode, for example "附近" gives "nearby";
            // the default "推荐" and any unlisted label fall through to "recommend".
            val mode = when (selectedTab) {
                "附近" -> "nearby"
                "工作圈" -> "work"
                "作息匹配" -> "schedule"
                else -> "recommend"
            }
            val page = repository.recommendationPage(mode)
            users = page.items.map { it.toUi() }
            // A null label becomes empty, which keeps the filter header item out of the list.
            filterLabel = page.filterLabel.orEmpty()
            requiredProfileField = page.requiredProfileField
        } catch (e: CancellationException) {
            // Leaving the screen while it loads is not a failure.
            throw e
        } catch (e: Exception) {
            // Clear stale results on failure.
            users = emptyList()
            filterLabel = ""
            requiredProfileField = null
            // Uses the exception message when there is one, otherwise a fixed load-failed text.
            onToast(e.message ?: "推荐加载失败")
        } finally {
            // A load cancelled by a tab switch leaves the flag to the new tab's load.
            if (isActive) loading = false
        }
    }

    // Recomputed on every recomposition. A blank query keeps every user; otherwise a user stays if
    // any non-null nickname, occupation or district contains the query ignoring case, so "design"
    // matches an occupation of "Designer".
    val visible = users.filter { user ->
        query.isBlank() ||
            listOfNotNull(user.nickname, user.occupation, user.district).any {
                it.contains(query, ignoreCase = true)
            }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(ZhiaiColors.pageBackground),
        contentPadding = PaddingValues(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            DiscoverHeader(
                notificationCount = notificationCount,
                onOpenNotifications = onOpenNotifications,
            )
        }
        item {
            DiscoverSearch(
                query = query,
                onQueryChange = { query = it },
                selectedTab = selectedTab,
            )
        }
        item {
            DiscoverTabs(
                selectedTab = selectedTab,
                onSelect = { selectedTab = it },
            )
        }
        // The filter header is shown only while the page returned a non-blank label.
        if (filterLabel.isNotBlank()) {
            item {
                DiscoverHeaderItem(
                    requiredProfileField = requiredProfileFieldState,
                    visible = visible,
                    filterLabel = filterLabelState,
                    loading = loadingState,
                )
            }
        }
        // The first visible user becomes the featured card; with no visible users both featured
        // items are skipped.
        visible.firstOrNull()?.let { featured ->
            item {
                FeaturedCard(
                    user = featured,
                    isLiked = featured.id in likedUserIds,
                    onOpen = { onOpenProfile(featured) },
                    onSmile = {
                        scope.launch {
                            // Success and failure are each reported through onToast, and the
                            // greeting is sent in the remembered scope, so it is not cancelled by
                            // recomposition.
                            runCatching { repository.greeting(featured.id) }
                                .onSuccess { onToast("已向 ${featured.nickname} 发送打招呼") }
                                .onFailure { error -> onToast(error.message ?: "发送失败，请稍后再试") }
                        }
                    },
                    // A mutual like reports the match and opens Messages.
                    onLike = SendLikeAction(featured, onToast, scope, likedUserIdsState, repository, onOpenMessages),
                    onMessage = onOpenMessages,
                )
            }
            item {
                // Builds its own SendLikeAction around the same likedUserIdsState, so a like sent
                // from either the card or this row marks both.
                FeaturedActions(
                    user = featured,
                    isSent = featured.id in likedUserIds,
                    onPass = { onToast("已跳过 ${featured.nickname}") },
                    onSend = SendLikeAction(featured, onToast, scope, likedUserIdsState, repository, onOpenMessages),
                    onChat = onOpenMessages,
                )
            }
        }
        // The empty state waits until loading is false, so an in-flight load never shows it; a
        // failed load, having cleared users, does.
        if (!loading && visible.isEmpty()) {
            item {
                EmptyState(requiredProfileField = requiredProfileField)
            }
        }
        // Needs at least two visible users; with exactly one result only the featured card and its
        // actions appear.
        if (visible.size > 1) {
            item {
                ActivityEntryCard()
            }
            item {
                DiscoverVisibleItem(
                    visible = visible,
                    onOpenProfile = onOpenProfile,
                )
            }
        }
    }
}

/**
 * Renders one user as a fixed-height rounded photo card; tapping anywhere calls onOpen, while the
 * round heart button calls onLike and switches colour and description by isLiked. Profile text is
 * stacked at the bottom left over a gradient, skipping absent fields.
 */
@Composable
internal fun DiscoverFeatureCard(
    user: UserCardUi,
    isLiked: Boolean,
    onOpen: () -> Unit,
    onLike: () -> Unit,
) {
    // Clipping comes before clickable so the touch ripple is bounded by the rounded corners.
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(410.dp)
            .clip(RoundedCornerShape(25.dp))
            .clickable(onClick = onOpen),
    ) {
        ProfilePhoto(user, Modifier.fillMaxSize())
        // With three evenly spaced stops the top half stays transparent and only the lower half
        // darkens toward the bottom, keeping the white text readable.
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    listOf(Color.Transparent, Color.Transparent, Color(0xD4241429)),
                ),
            ),
        )
        StatusPill(
            "实名认证",
            Color(0xFFFF7A3D),
            Modifier.align(Alignment.TopStart).padding(15.dp),
        )
        // This counter text is fixed and does not depend on the user.
        StatusPill(
            "1/5",
            Color.White.copy(alpha = .95f),
            Modifier.align(Alignment.TopEnd).padding(15.dp),
        )
        // The heart has its own clickable inside the card, so a tap on it reaches onLike instead
        // of the card's onOpen.
        Box(
            Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
                .size(45.dp)
                .clip(CircleShape)
                .background(if (isLiked) ZhiaiColors.softPink else Color.White.copy(alpha = .22f))
                .clickable(onClick = onLike),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Outlined.Favorite,
                if (isLiked) "已心动" else "心动",
                tint = if (isLiked) ZhiaiColors.pink else Color.White,
            )
        }
        // The extra end padding keeps the text column from running under the heart button in the
        // bottom end corner.
        Column(
            Modifier.align(Alignment.BottomStart).padding(18.dp).padding(end = 54.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(user.nickname, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1)
                Spacer(Modifier.width(6.dp))
                Icon(Icons.Outlined.VerifiedUser, null, Modifier.size(21.dp), tint = ZhiaiColors.pink)
                user.age?.let {
                    Text("  ${it}岁", color = Color.White.copy(alpha = .9f), fontSize = 15.sp)
                }
            }
            // Null parts are dropped before joining; height 170, no district, city "Changsha" and
            // no occupation give "170cm · Changsha".
            Text(
                listOfNotNull(user.height?.let { "${it}cm" }, user.district ?: user.city, user.occupation)
                    .joinToString(" · "),
                color = Color.White.copy(alpha = .9f),
                fontSize = 13.sp,
                maxLines = 1,
            )
            // A fixed line is shown when the user has no bio.
            Text(
                user.bio ?: "理想一年内结婚",
                color = Color.White.copy(alpha = .85f),
                fontSize = 12.sp,
                maxLines = 2,
            )
            // The match reasons line is left out entirely when the list is empty.
            if (user.matchReasons.isNotEmpty()) {
                Text(
                    user.matchReasons.joinToString(" · "),
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // These two tags are fixed text, not taken from the user.
                StatusPill("长沙本地", Color.White.copy(alpha = .95f))
                StatusPill("认真交友", Color.White.copy(alpha = .95f))
            }
        }
    }
}
