/*
 * Submits a membership application for one plan when invoked, launching a coroutine that marks the
 * plan as submitting, calls the repository, reloads membership status and reports the result
 * through the toast callback.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.MembershipPlan
import com.privatia.app.data.model.MembershipStatus
import com.privatia.app.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MembershipPlanClick(
    private val scope: CoroutineScope,
    private val plan: MembershipPlan,
    private val repo: AppRepository,
    private val onToast: (String) -> Unit,
    private val submittingPlanId: MutableState<String?>,
    private val status: MutableState<MembershipStatus?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                submittingPlanId.value = plan.id
                // If this throws, the status reload and success toast are skipped.
                repo.submitMembershipApplication(plan.id)
                // Refresh the membership status after the application is submitted
                status.value = repo.membershipStatus()
                onToast("\u7533\u8bf7\u5df2\u63d0\u4ea4\uff0c\u8bf7\u7b49\u5f85\u7ba1\u7406\u5458\u5ba1\u6838\u5f00\u901a")
            } catch (e: Exception) {
                // Falls back to a fixed message when the exception has none.
                onToast(e.message ?: "\u7533\u8bf7\u5931\u8d25")
            } finally {
                // Runs on success and failure alike, so the submitting marker is always cleared.
                submittingPlanId.value = null
            }
        }
    }
}
