/*
 * Handles one tap to register for an activity. It launches the server call in the caller's scope,
 * and only after that call succeeds does it update the two caller-owned states and show a toast.
 * Any exception becomes a toast carrying its message, and neither state is changed.
 */
package com.privatia.app.ui.screens.activity

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.model.ActivityRegistrationResponse
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Registers for the activity, then marks it as registered and bumps its local count
internal fun registerActivity(
    scope: CoroutineScope,
    repo: AppRepository,
    onToast: (String) -> Unit,
    registeredIds: MutableState<Set<String>>,
    activities: MutableState<List<ActivityItem>>,
    activity: ActivityItem,
) {
    var registeredIds by registeredIds
    var activities by activities
    scope.launch {
        try {
            val result: ActivityRegistrationResponse = repo.registerActivity(activity.id)
            // The local count is raised by one instead of reloading the list. A null count is
            // taken as 0, so null becomes 1 and 7 becomes 8.
            registeredIds = registeredIds + activity.id
            activities = activities.map { item ->
                if (item.id == activity.id) item.copy(registeredCount = (item.registeredCount ?: 0) + 1) else item
            }
            // The server's message wins. Only when that message is blank is a fallback chosen,
            // picked by needPayment.
            onToast(result.message.ifBlank { if (result.needPayment) "报名申请已提交，请按活动说明完成确认" else "报名成功：${activity.title}" })
        } catch (e: Exception) {
            onToast(e.message ?: "报名失败")
        }
    }
}
