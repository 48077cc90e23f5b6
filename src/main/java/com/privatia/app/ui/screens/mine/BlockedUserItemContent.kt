/*
 * Renders one row of a lazy list of blocked users: the row for `index` is built from a
 * `UserCardUi` derived from that blocked user's profile and photos, and is shown with a nickname,
 * a fixed status line and an unblock button. The button's handler is an `UnblockUserClick` that
 * receives this item plus the same scope, repository, toast callback and both shared states given
 * to this class.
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.data.model.BlockedUserItem
import com.privatia.app.data.model.SecurityOverview
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.model.resolveMediaUrl
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.ui.components.ProfilePhoto
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.CoroutineScope

/**
 * Because it implements a composable `(LazyItemScope, Int) -> Unit`, an instance can be passed
 * where list item content taking an index is expected, such as `items(count)`.
 */
class BlockedUserItemContent(
    private val items: List<BlockedUserItem>,
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val onToast: (String) -> Unit,
    private val blockedState: MutableState<List<BlockedUserItem>>,
    private val overviewState: MutableState<SecurityOverview?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // `index` must lie within `items`, the list captured at construction; an index past its
        // end throws.
        val item = items[index]
        // When `profile` is null, nickname and city fall back to fixed strings, completeness falls
        // back to 0, and the other profile fields stay null.
        val profile = item.blocked.profile
        // Avatar example: for photos [A, B] where only B is primary, B's url is tried first; if it
        // resolves to null, A's url is used instead.
        val ui = UserCardUi(
            id = item.blocked.id,
            nickname = profile?.nickname ?: "织爱用户",
            gender = profile?.gender,
            age = profile?.age,
            height = profile?.height,
            city = profile?.city ?: "长沙",
            district = profile?.district,
            occupation = profile?.occupation,
            education = profile?.education,
            bio = profile?.bio,
            // primary photo first, falling back to the first photo when it doesn't resolve
            avatarUrl = resolveMediaUrl(item.blocked.photos?.firstOrNull { it.isPrimary == true }?.url) ?: resolveMediaUrl(item.blocked.photos?.firstOrNull()?.url),
            isOnline = false,
            completeness = profile?.completeness ?: 0,
        )
        // `clip` comes before `background`, so the white fill follows the rounded corners;
        // `padding` comes after it, so the padding sits inside the white area.
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Color.White).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ProfilePhoto(ui, Modifier.size(52.dp).clip(CircleShape))
            Spacer(Modifier.width(12.dp))
            // `weight(1f)` gives the text column all leftover width, which keeps the unblock
            // button at the row's end.
            Column(Modifier.weight(1f)) {
                Text(ui.nickname, color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
                Text("已阻止查看资料和发送消息", color = ZhiaiColors.textTertiary, fontSize = 11.sp)
            }
            TextButton(onClick = UnblockUserClick(scope, repo, item, onToast, blockedState, overviewState)) { Text("解除") }
        }
    }
}
