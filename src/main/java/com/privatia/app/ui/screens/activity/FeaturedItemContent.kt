/*
 * Draws one featured activity as a featured card, using the same registered-id lookup and
 * registerActivity call that the list entries use.
 */
package com.privatia.app.ui.screens.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.repository.AppRepository

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.FeaturedItemContent(
    featured: ActivityItem,
    registeredIds: MutableState<Set<String>>,
    onOpenActivity: (ActivityItem) -> Unit,
    scope: CoroutineScope,
    repo: AppRepository,
    onToast: (String) -> Unit,
    activities: MutableState<List<ActivityItem>>
) {
    // The flag comes from registeredIds.value, so a change to that set recomposes this card; the
    // lambdas capture featured, so each tap acts on this activity.
    FeaturedActivityCard(
        activity = featured,
        isRegistered = registeredIds.value.contains(featured.id),
        onOpen = { onOpenActivity(featured) },
        onRegister = {
            registerActivity(
                scope = scope,
                repo = repo,
                onToast = onToast,
                registeredIds = registeredIds,
                activities = activities,
                activity = featured
            )
        }
    )
}
