/*
 * Draws the list entry at index as an activity card, flagged as registered when its id is in the
 * shared set, with taps forwarded to the open callback and to registerActivity.
 */
package com.privatia.app.ui.screens.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.repository.AppRepository

import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.ActivityItemContent(
    items: List<ActivityItem>,
    index: Int,
    registeredIds: MutableState<Set<String>>,
    onOpenActivity: (ActivityItem) -> Unit,
    scope: CoroutineScope,
    repo: AppRepository,
    onToast: (String) -> Unit,
    activities: MutableState<List<ActivityItem>>
) {
    // An index outside items throws IndexOutOfBoundsException.
    val item = items[index]
    // Reading registeredIds.value here makes the card recompose when the set changes.
    ActivityListCard(
        activity = item,
        isRegistered = registeredIds.value.contains(item.id),
        onOpen = { onOpenActivity(item) },
        onRegister = {
            registerActivity(
                scope = scope,
                repo = repo,
                onToast = onToast,
                registeredIds = registeredIds,
                activities = activities,
                activity = item
            )
        }
    )
}
