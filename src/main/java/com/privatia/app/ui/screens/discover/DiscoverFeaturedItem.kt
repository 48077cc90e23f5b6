/*
 * Renders the featured user as a DiscoverFeatureCard and wires its like button. Whether the card
 * shows as liked comes from the shared likedUserIds set. If the user is already in that set, a tap
 * only shows a toast. Otherwise a coroutine on the given scope calls repo.likeUser, adds the id on
 * success, and on a mutual match also opens messages.
 */
package com.privatia.app.ui.screens.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UserCardUi
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.DiscoverFeaturedItem(
    featured: UserCardUi,
    likedUserIds: MutableState<Set<String>>,
    onOpenProfile: (UserCardUi) -> Unit,
    onToast: (String) -> Unit,
    scope: CoroutineScope,
    repo: AppRepository,
    onOpenMessages: () -> Unit,
) {
        DiscoverFeatureCard(
            user = featured,
            isLiked = likedUserIds.value.contains(featured.id),
            onOpen = { onOpenProfile(featured) },
            onLike = {
                if (likedUserIds.value.contains(featured.id)) {
                    // Already liked, so repeat taps only show a toast and make no repository call.
                    onToast("已向 ${featured.nickname} 发出心动信号")
                } else {
                    scope.launch {
                        try {
                            val result = repo.likeUser(featured.id)
                            // The id is added only after likeUser returns without throwing, so a
                            // failed call leaves the card unliked. Assigning a new set, rather
                            // than changing the old one in place, is what lets Compose see the
                            // change and recompose.
                            likedUserIds.value = likedUserIds.value + featured.id
                            if (result.isMatched) {
                                onToast("你们互相喜欢，已经开启私聊")
                                // On a mutual match, the toast shows first and then the screen
                                // moves to messages.
                                onOpenMessages()
                            } else {
                                onToast("心动信号已发出")
                            }
                        } catch (e: Exception) {
                            // Any exception ends as a toast, and the fallback text is used when
                            // the exception has no message.
                            onToast(e.message ?: "操作失败")
                        }
                    }
                }
            }
        )
}
