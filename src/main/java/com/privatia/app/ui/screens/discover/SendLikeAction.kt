/*
 * Wraps liking one featured user as a no-argument handler that shows a reminder if the id is
 * already liked and otherwise launches sendLike in the given scope.
 */
package com.privatia.app.ui.screens.discover

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SendLikeAction(
    private val featured: UserCardUi,
    private val onToast: (String) -> Unit,
    private val scope: CoroutineScope,
    private val likedUserIds: MutableState<Set<String>>,
    private val repo: AppRepository,
    private val onOpenMessages: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Already liked: only remind the user instead of sending again
        if (likedUserIds.value.contains(featured.id)) {
            onToast("已向 ${featured.nickname} 发出心动信号")
            return
        }
        // The liked set changes only after likeUser returns, so taps before then pass the check
        // above and launch again.
        scope.launch {
            sendLike(repo, featured, onOpenMessages, onToast, likedUserIds)
        }
    }
}
