/*
 * Renders one user card as a row in a lazy list, taking the card from items by index. The row is
 * rounded and white, with a circular profile photo and two text lines beside it: a bold nickname
 * and a smaller summary line. itemScope is accepted but not used.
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
import androidx.compose.foundation.shape.CircleShape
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
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.ui.components.ProfilePhoto
import com.privatia.app.ui.theme.ZhiaiColors

internal class UserCardItemContent(
    private val items: List<UserCardUi>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must be within items, or the list lookup throws.
        val item = items[index]
        // Clip comes before background, so the white fill takes the rounded corners. Padding comes
        // last, so it insets the content and not the fill.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(Color.White)
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The size is set before the clip, so the circle is cut from the 58 dp square.
            ProfilePhoto(
                item,
                Modifier
                    .size(58.dp)
                    .clip(CircleShape),
            )
            Spacer(Modifier.width(12.dp))
            Column {
                Text(item.nickname, color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
                // listOfNotNull drops missing parts. Age gets a suffix, district wins over city,
                // and occupation comes last. For example, with age and district null but city and
                // occupation set, the result is city and occupation joined by the separator. If
                // all parts are null, the line is empty.
                Text(
                    listOfNotNull(item.age?.let { "$it \u5c81" }, item.district ?: item.city, item.occupation)
                        .joinToString(" \u00b7 "),
                    color = ZhiaiColors.textSecondary,
                    fontSize = 12.sp,
                )
            }
        }
    }
}
