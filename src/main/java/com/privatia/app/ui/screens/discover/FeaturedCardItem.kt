/*
 * Draws one featured-user card in a lazy list: a white rounded row with a heart badge, two lines
 * of text and a trailing arrow. The whole row is one click target whose handler is a
 * SendLikeAction built from these parameters. The headline reads likedUserIds, so a change to
 * that shared set recomposes the card with the other wording.
 */
package com.privatia.app.ui.screens.discover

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowForwardIos
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.CoroutineScope

/**
 * As a LazyItemScope extension it can only be called inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.FeaturedCardItem(
    featured: UserCardUi,
    onToast: (String) -> Unit,
    scope: CoroutineScope,
    likedUserIds: MutableState<Set<String>>,
    repo: AppRepository,
    onOpenMessages: () -> Unit,
) {
    // The first padding sits outside the clip, leaving a 16dp side margin. The last padding sits
    // inside the clickable, so the click ripple fills the whole rounded card while the content is
    // inset 15dp.
    Row(
        Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(21.dp))
            .background(Color.White)
            .clickable(onClick = SendLikeAction(featured, onToast, scope, likedUserIds, repo, onOpenMessages))
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(ZhiaiColors.softPink),
            Alignment.Center,
        ) { Icon(Icons.Outlined.Favorite, null, tint = ZhiaiColors.pink) }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text all width left after the 48dp badge, 12dp spacer and 16dp
        // arrow, pushing the arrow to the trailing edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            // An id found in the set selects the already-sent wording; an id not in the set, or an
            // empty set, shows the unsent wording.
            Text(
                if (likedUserIds.value.contains(featured.id)) "已向 TA 发送心动信号" else "向 TA 发送心动信号",
                color = ZhiaiColors.textPrimary,
                fontWeight = FontWeight.Bold,
            )
            Text("期待遇见真诚、同频的你", color = ZhiaiColors.textSecondary, fontSize = 12.sp)
        }
        Icon(Icons.Outlined.ArrowForwardIos, null, modifier = Modifier.size(16.dp), tint = ZhiaiColors.textTertiary)
    }
}
