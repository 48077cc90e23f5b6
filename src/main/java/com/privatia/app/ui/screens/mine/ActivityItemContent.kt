/*
 * Renders one activity as a rounded white card, with its cover on the left and a text column
 * holding the bold title, a time and place line, and a fixed purple status line.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.ui.components.ActivityCover
import com.privatia.app.ui.theme.ZhiaiColors

// Row of the activity list on the "mine" feature screen.
@Composable
internal fun LazyItemScope.ActivityItemContent(items: List<ActivityItem>, index: Int) {
    // The index must lie within the list's bounds, or this lookup throws.
    val item = items[index]
    // Clipping comes before the background and padding, so the white fill follows the 18dp corners
    // and the padding sits inside the card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ActivityCover(item, modifier = Modifier.size(72.dp).clip(RoundedCornerShape(14.dp)))
        Spacer(Modifier.width(12.dp))
        Column {
            Text(item.title, color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
            // listOfNotNull drops a missing start time or location, so with only a location the
            // line shows just that location with no separator, and with neither it is empty. The
            // start time keeps its first 16 characters, the date plus hours and minutes of an
            // ISO-style timestamp, with the T turned into a space.
            Text(
                listOfNotNull(
                    item.startTime?.take(16)?.replace('T', ' '),
                    item.location,
                ).joinToString(" · "),
                color = ZhiaiColors.textSecondary,
                fontSize = 11.sp
            )
            Text("报名记录已同步", color = ZhiaiColors.purple, fontSize = 11.sp)
        }
    }
}
