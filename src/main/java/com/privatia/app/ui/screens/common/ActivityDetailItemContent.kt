/*
 * Lays out the body of an activity detail screen: two cards with the activity's info and notices,
 * then a button that registers for the activity or cancels it, and a footnote. The caller owns the
 * registered and submitting states, the coroutine scope and the repository, and this composable
 * reads and writes them. Each tap launches a coroutine that turns submitting on, calls the
 * repository, updates registered and reports the outcome through onToast.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.data.model.ActivityItem
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.ui.components.GradientButton
import com.privatia.app.ui.components.ZhiaiCard
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ActivityDetailItemContent(
    activity: ActivityItem,
    registered: MutableState<Boolean>,
    submitting: MutableState<Boolean>,
    scope: CoroutineScope,
    repo: AppRepository,
    onToast: (String) -> Unit
) {
    Column(
        Modifier.padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ZhiaiCard { ActivityInfoCardContent(activity = activity) }
        Spacer(Modifier.height(14.dp))
        ZhiaiCard { ActivityNoticeCardContent(activity = activity) }
        Spacer(Modifier.height(14.dp))
        GradientButton(
            text = if (registered.value) "取消报名" else "确认报名",
            onClick = {
                scope.launch {
                    // Set before the repository call so the button shows its loading state while
                    // the request runs.
                    submitting.value = true
                    try {
                        // The branch is chosen from the value of registered when the coroutine
                        // runs: true cancels and false registers.
                        if (registered.value) {
                            repo.cancelActivity(activity.id)
                            // Registered changes only after the repository call returns, so an
                            // exception leaves it as it was.
                            registered.value = false
                            onToast("已取消报名")
                        } else {
                            val result = repo.registerActivity(activity.id)
                            registered.value = true
                            // A blank message from the result falls back to the default success
                            // text.
                            onToast(result.message.ifBlank { "报名成功" })
                        }
                    } catch (e: Exception) {
                        // Any exception becomes a toast with its message, or a generic failure
                        // text when the message is null.
                        onToast(e.message ?: "状态更新失败")
                    } finally {
                        // Runs after success and failure alike, so the loading state always ends.
                        submitting.value = false
                    }
                }
            },
            loading = submitting.value
        )
        Text(
            text = "报名记录会同步到“我的活动”，不跳转任何线上支付。",
            color = ZhiaiColors.textTertiary,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp)
        )
        Spacer(Modifier.height(24.dp))
    }
}
