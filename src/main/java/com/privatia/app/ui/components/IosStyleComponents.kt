/*
 * Provides the shared Compose building blocks for the app's rounded, white-card look: a page
 * header, round icon buttons, section headers, status pills and image views for user profiles and
 * activity covers. ZhiaiPageHeader builds on RoundIconButton, and both image composables take
 * their local fallback drawable from the pure helpers at the bottom of the file. Each image
 * composable loads a remote URL through Coil when one is present and otherwise draws the local
 * drawable directly. Colours and the text gradient all come from ZhiaiColors, so restyling happens
 * there rather than here.
 */
package com.privatia.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.privatia.app.R
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.model.resolveMediaUrl
import com.privatia.app.ui.theme.ZhiaiColors

@Composable
fun ZhiaiPageHeader(
    modifier: Modifier = Modifier,
    city: String = "长沙",
    showCity: Boolean = true,
    notificationCount: Int = 0,
    onCity: () -> Unit = {},
    onSearch: () -> Unit = {},
    onNotifications: () -> Unit = {}
) {
    // statusBarsPadding is applied before the fixed padding, so the 14dp top gap is measured from
    // below the system status bar rather than from the screen edge.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted column takes all width the fixed-size items leave over, which pushes the
        // city pill and both buttons to the right edge and lets the title block shrink first on
        // narrow screens.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(1.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Favorite, null, modifier = Modifier.size(15.dp), tint = ZhiaiColors.pink)
                Spacer(Modifier.size(4.dp))
                // The brush in TextStyle paints the title with the primary gradient instead of a
                // solid colour, so no color argument is passed here.
                Text(
                    "织爱无忧",
                    style = TextStyle(
                        brush = ZhiaiColors.primaryGradient,
                        fontSize = 27.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                )
            }
            Text(
                "长沙本地 · 真实相亲",
                color = ZhiaiColors.textTertiary,
                fontSize = 12.sp
            )
        }
        // With showCity false both the pill and its trailing 8dp spacer are dropped, so the search
        // button keeps the same gap from whatever precedes it.
        if (showCity) {
            // Modifier order matters here: clip comes before background so the white fill is
            // rounded, and clickable comes before padding so the whole padded pill is the tap area
            // with a clipped ripple.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(Color.White)
                    .clickable(onClick = onCity)
                    .padding(horizontal = 11.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Outlined.LocationOn, null, modifier = Modifier.size(16.dp), tint = ZhiaiColors.textSecondary)
                Text(city, color = ZhiaiColors.textSecondary, fontSize = 12.sp)
            }
            Spacer(Modifier.size(8.dp))
        }
        RoundIconButton(Icons.Outlined.Search, "搜索", onSearch)
        Spacer(Modifier.size(8.dp))
        // The Box stacks the badge on top of the notification button so the badge can be pinned to
        // the button's top-right corner without changing the row layout.
        Box {
            RoundIconButton(Icons.Outlined.NotificationsNone, "通知", onNotifications)
            // A count of zero or any negative value hides the badge completely.
            if (notificationCount > 0) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(ZhiaiColors.error),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        if (notificationCount > 9) "9" else notificationCount.toString(),
                        color = Color.White,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

@Composable
fun RoundIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // shadow is applied before clip, so the soft shadow is drawn outside the circle instead of
    // being cut off; the 44dp size sets both the visual button and its touch target.
    Box(
        modifier = modifier
            .size(44.dp)
            .shadow(elevation = 8.dp, shape = CircleShape, ambientColor = Color.Black.copy(alpha = .04f))
            .clip(CircleShape)
            .background(Color.White)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, contentDescription, modifier = Modifier.size(23.dp), tint = ZhiaiColors.textSecondary)
    }
}

@Composable
fun IosSectionHeader(
    title: String,
    subtitle: String? = null,
    action: String? = null,
    onAction: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Bottom alignment lines the action pill up with the bottom of the title column, so it sits
    // level with the subtitle when one is shown.
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(title, color = ZhiaiColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // A null, empty or whitespace-only subtitle is skipped, leaving only the title; a
            // shown subtitle is kept to one line and ellipsized.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    subtitle,
                    color = ZhiaiColors.textSecondary,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The action pill appears only for a non-blank label, so onAction cannot fire unless a
        // label was given.
        if (!action.isNullOrBlank()) {
            Text(
                action,
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(ZhiaiColors.bgElevated)
                    .clickable(onClick = onAction)
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                color = ZhiaiColors.textSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

@Composable
fun StatusPill(
    text: String,
    color: Color = ZhiaiColors.purple,
    modifier: Modifier = Modifier
) {
    // The fill is the same colour at 11% alpha, with the text in full colour, giving a tinted
    // pill; it has no click handling.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .background(color.copy(alpha = .11f))
            .padding(horizontal = 9.dp, vertical = 5.dp)
    ) {
        Text(text, color = color, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

@Composable
fun ProfilePhoto(
    user: UserCardUi,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop
) {
    // The fallback is computed first because it serves three roles: the loading placeholder, the
    // error image and the whole picture when there is no URL.
    val fallback = profileFallback(user)
    // avatarUrl is passed to Coil exactly as stored, unlike ActivityCover, which first runs its
    // URL through resolveMediaUrl.
    val remote = user.avatarUrl
    if (!remote.isNullOrBlank()) {
        AsyncImage(
            model = remote,
            contentDescription = "${user.nickname}的照片",
            modifier = modifier,
            placeholder = painterResource(fallback),
            error = painterResource(fallback),
            contentScale = contentScale
        )
    } else {
        Image(painter = painterResource(fallback), contentDescription = "${user.nickname}的照片", modifier = modifier, contentScale = contentScale)
    }
}

@Composable
fun ActivityCover(
    activity: ActivityItem,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop
) {
    val fallback = activityFallback(activity)
    // A null or blank result sends the cover straight to the local drawable chosen by
    // activityFallback.
    val remote = resolveMediaUrl(activity.coverUrl)
    if (!remote.isNullOrBlank()) {
        AsyncImage(
            model = remote,
            contentDescription = activity.title,
            modifier = modifier,
            placeholder = painterResource(fallback),
            error = painterResource(fallback),
            contentScale = contentScale
        )
    } else {
        Image(painter = painterResource(fallback), contentDescription = activity.title, modifier = modifier, contentScale = contentScale)
    }
}

// Picks a stable local photo for the user from the pool matching their gender.
fun profileFallback(user: UserCardUi): Int {
    val female = intArrayOf(
        R.drawable.profile_female_01,
        R.drawable.profile_female_02,
        R.drawable.profile_female_03,
        R.drawable.profile_female_04,
        R.drawable.profile_female_05,
        R.drawable.profile_female_06,
        R.drawable.profile_female_07,
        R.drawable.profile_female_08,
        R.drawable.profile_female_09,
        R.drawable.profile_female_10
    )
    val male = intArrayOf(
        R.drawable.profile_male_01,
        R.drawable.profile_male_02,
        R.drawable.profile_male_03,
        R.drawable.profile_male_04,
        R.drawable.profile_male_05,
        R.drawable.profile_male_06,
        R.drawable.profile_male_07,
        R.drawable.profile_male_08,
        R.drawable.profile_male_09,
        R.drawable.profile_male_10
    )
    // Any gender other than "MALE", compared case-insensitively, falls to the female pool, and so
    // does a null gender.
    val pool = when (user.gender?.uppercase()) {
        "MALE" -> male
        else -> female
    }
    // Masking with Int.MAX_VALUE clears the sign bit so the modulo is never negative; for example
    // a hash of -7 becomes 2147483641, and 2147483641 % 10 picks index 1. The same id always maps
    // to the same slot in the same pool.
    return pool[(user.id.hashCode() and Int.MAX_VALUE) % pool.size]
}

/**
 * Returns a local cover drawable chosen from the activity's title and category.
 */
fun activityFallback(activity: ActivityItem): Int = when {
    // The checks run in order, so a title containing the first keyword gets the board-game image
    // even when the category is OUTDOOR. Title matching is a plain substring test, and the
    // category must equal "OUTDOOR" exactly; anything unmatched gets the coffee image.
    activity.title.contains("桌游") -> R.drawable.activity_boardgame
    activity.title.contains("徒步") || activity.category == "OUTDOOR" -> R.drawable.activity_hiking
    else -> R.drawable.activity_coffee
}
