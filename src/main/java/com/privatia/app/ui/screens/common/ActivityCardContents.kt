/*
 * Renders the body text of two activity cards from one ActivityItem: a facts card and a
 * description card. Both only read the item and fill blank or null fields with fixed fallback
 * text, so they need no state and can be called in any order.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.asDisplayPrice
import com.privatia.app.ui.theme.ZhiaiColors

// The activity's facts: time, place, price and places taken.
@Composable
internal fun ActivityInfoCardContent(activity: ActivityItem) {
    Text("活动信息", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    // Each non-null end is cut to its first 16 characters and its 'T' becomes a space, so an ISO
    // timestamp with seconds shows only up to minutes. With one end null only the other shows, and
    // with both null the empty string becomes "待定".
    val time = listOfNotNull(activity.startTime, activity.endTime)
        .joinToString(" 至 ") { it.take(16).replace('T', ' ') }
    // The formatted price is matched against "0" exactly, so only that form reads as free; any
    // other string gets a ¥ prefix.
    val price = activity.price.asDisplayPrice()
    // The capacity suffix is optional: 3 registered with capacity 10 gives "报名：3 / 10 人", a null
    // capacity gives "3 人", and a null count shows as 0. An empty district and location falls back
    // to "长沙".
    listOf(
        "时间：${time.ifBlank { "待定" }}",
        "地点：${listOfNotNull(activity.district, activity.location).joinToString(" · ").ifBlank { "长沙" }}",
        "费用：${if (price == "0") "免费" else "¥$price"}",
        "报名：${activity.registeredCount ?: 0}${activity.capacity?.let { " / $it" } ?: ""} 人",
    ).forEach { Text(it, Modifier.padding(top = 7.dp), color = ZhiaiColors.textSecondary, fontSize = 13.sp) }
}

// What the activity is about, and what to know before joining.
@Composable
internal fun ActivityNoticeCardContent(activity: ActivityItem) {
    Text("活动说明", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    Text(
        activity.description ?: activity.subtitle ?: "在真实场景里，遇见同频的 TA",
        Modifier.padding(top = 7.dp),
        color = ZhiaiColors.textSecondary,
        fontSize = 13.sp,
        lineHeight = 20.sp,
    )
    Text("报名需实名认证，请按时到场；如不能参加请提前取消报名。", Modifier.padding(top = 7.dp), color = ZhiaiColors.textTertiary, fontSize = 12.sp)
}
