/*
 * Renders a user's profile from a UserCardUi as one top-aligned column of headed sections. The
 * first three headings always render. Optional fields and sections appear only when their data is
 * present, so a sparse profile gives a shorter layout rather than empty labels.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.data.model.UserCardUi
import com.privatia.app.ui.theme.ZhiaiColors

@Composable
internal fun ProfileDetailContent(profile: UserCardUi) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("基本资料", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Pills keep a fixed order and a null field simply drops out; height 170 and
            // completeness 80 with no education give "170cm" then "80%". If all three are null,
            // the row is empty but its heading still shows.
            profile.height?.let { DetailPill("身高", "${it}cm") }
            profile.education?.let { DetailPill("学历", it) }
            profile.completeness?.let { DetailPill("资料", "${it}%") }
        }
        Spacer(Modifier.height(18.dp))
        Text("关于我", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // Only a null bio is replaced by the fixed text; an empty or blank string renders as is.
        Text(profile.bio ?: "这个人很神秘，还没有填写简介。", color = ZhiaiColors.textSecondary, fontSize = 14.sp, lineHeight = 22.sp)
        Spacer(Modifier.height(18.dp))
        Text("生活与工作", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(9.dp))
        // listOfNotNull removes the null entries before rendering, so no label appears without a
        // value and the remaining lines keep this order; when all five are null, nothing follows
        // the heading.
        listOfNotNull(
            profile.hometown?.let { "家乡：$it" },
            profile.industry?.let { "行业：$it" },
            profile.occupation?.let { "职业：$it" },
            profile.incomeRange?.let { "收入：$it" },
            profile.maritalStatus?.let { "婚姻状态：$it" },
        ).forEach { Text(it, modifier = Modifier.padding(vertical = 3.dp), color = ZhiaiColors.textSecondary, fontSize = 13.sp) }
        // The spacer sits inside the branch, so a hidden section leaves no extra gap.
        if (profile.interests.isNotEmpty()) {
            Spacer(Modifier.height(15.dp))
            Text("兴趣爱好", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(profile.interests.joinToString("  ·  "), modifier = Modifier.padding(top = 7.dp), color = ZhiaiColors.purple, fontSize = 13.sp)
        }
        // takeIf also hides a blank signal, which the bio above does not.
        profile.heartbeatSignal?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(15.dp))
            Text("心动信号", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(it, modifier = Modifier.padding(top = 7.dp), color = ZhiaiColors.textSecondary, fontSize = 13.sp, lineHeight = 20.sp)
        }
        if (profile.matchReasons.isNotEmpty()) {
            Spacer(Modifier.height(15.dp))
            Text("为什么推荐给你", color = ZhiaiColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // Reasons use a single-spaced separator, so ["A","B"] becomes "A · B".
            Text(profile.matchReasons.joinToString(" · "), modifier = Modifier.padding(top = 7.dp), color = ZhiaiColors.pink, fontSize = 13.sp)
        }
    }
}
