/*
 * Draws the filter summary bar at the top of the discover list: a filter icon, the current filter
 * label and a count of visible users. requiredProfileField switches the bar between two looks.
 * When it is null, the bar has a white background, a purple icon and the count. When it is set,
 * the bar has a soft pink background and a pink icon, and the count is hidden. All three state
 * holders are only read here, so the bar recomposes when any of them changes.
 */
package com.privatia.app.ui.screens.discover

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterList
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
import com.privatia.app.ui.theme.ZhiaiColors

@Composable
internal fun LazyItemScope.DiscoverHeaderItem(
    requiredProfileField: MutableState<String?>,
    visible: List<UserCardUi>,
    filterLabel: MutableState<String>,
    loading: MutableState<Boolean>,
) {
        // 筛选说明条：当前筛选说明 + 数量；有必填资料项时改用淡粉底色
        Row(
            Modifier
                .padding(horizontal = 16.dp, vertical = 0.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(if (requiredProfileField.value == null) Color.White else ZhiaiColors.softPink)
                .padding(horizontal = 14.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The icon is decorative (contentDescription is null), so screen readers announce only
            // the label and the count.
            Icon(
                Icons.Outlined.FilterList,
                contentDescription = null,
                tint = if (requiredProfileField.value == null) ZhiaiColors.purple else ZhiaiColors.pink,
                modifier = Modifier.size(17.dp)
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the label all the width left after the icon and spacer, which
            // pushes the count to the right edge of the row.
            Text(
                filterLabel.value,
                color = ZhiaiColors.textSecondary,
                fontSize = 12.sp,
                modifier = Modifier.weight(1f)
            )
            // The count shows only when loading is false and no required field is pending. For
            // example, with loading false, the field null and 12 items in visible, the bar shows
            // "12 人". It is hidden during loading so that a stale or empty list size does not
            // appear.
            if (!loading.value && requiredProfileField.value == null) {
                // The number is the size of the list passed in, so it reflects whatever the caller
                // has already filtered.
                Text(
                    "${visible.size} 人",
                    color = ZhiaiColors.purple,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
}
