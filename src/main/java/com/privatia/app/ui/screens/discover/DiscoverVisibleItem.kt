/*
 * Renders a horizontally scrolling strip of tappable user cards inside a lazy list item, each card
 * showing a photo, the nickname and a short subtitle. The composable keeps no state of its own: it
 * rebuilds from the list the caller passes, and a tap sends that user back through onOpenProfile.
 */
package com.privatia.app.ui.screens.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.data.model.UserCardUi
import com.privatia.app.ui.components.ProfilePhoto
import com.privatia.app.ui.theme.ZhiaiColors

// Horizontal strip of up to six profile cards, skipping the first visible user.
@Composable
internal fun LazyItemScope.DiscoverVisibleItem(
    visible: List<UserCardUi>,
    onOpenProfile: (UserCardUi) -> Unit
) = LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
    // Dropping before taking matters: with ten users this shows indices 1 to 6, while taking first
    // would leave only five; with zero or one user the strip is empty.
    val cards = visible.drop(1).take(6)
    // Keys must be unique across the shown slice.
    items(cards, key = { it.id }) { user ->
        Row(modifier = Modifier.width(220.dp).clip(RoundedCornerShape(18.dp)).background(Color.White).clickable { onOpenProfile(user) }.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            ProfilePhoto(user, modifier = Modifier.size(54.dp).clip(RoundedCornerShape(15.dp)))
            Spacer(Modifier.width(9.dp))
            Column {
                Text(user.nickname, color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
                // Falls back from occupation to bio to a fixed line, and a non-null empty
                // occupation still wins, leaving a blank subtitle.
                Text(user.occupation ?: user.bio ?: "认真认识一个人", color = ZhiaiColors.textSecondary, fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}
