/*
 * Renders one membership plan as a card showing its name, period, price and description, an action
 * button, and a note at the bottom. The card takes no data of its own beyond the plan: the
 * button's label, enabled flag and loading spinner all come from two shared MutableStates, so a
 * change to either recomposes the card. On click it hands the scope, repository, toast callback
 * and both states to a new MembershipPlanClick.
 */
package com.privatia.app.ui.screens.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.privatia.app.data.model.MembershipPlan
import com.privatia.app.data.model.MembershipStatus
import com.privatia.app.data.model.asDisplayPrice
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.ui.components.GradientButton
import com.privatia.app.ui.theme.ZhiaiColors

import kotlinx.coroutines.CoroutineScope

/**
 * A function object usable wherever a composable lambda is expected; reading the states' values
 * inside invoke is what subscribes the card to their changes.
 */
internal class MembershipPlanContent(
    private val plan: MembershipPlan,
    private val statusState: MutableState<MembershipStatus?>,
    private val submittingPlanIdState: MutableState<String?>,
    private val scope: CoroutineScope,
    private val repository: AppRepository,
    private val onToast: (String) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // The weight makes the name column take all leftover width, pushing the price to
                // the row's end.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(text = plan.name, color = ZhiaiColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(text = plan.period ?: "灵活开通", color = ZhiaiColors.textSecondary, fontSize = 12.sp)
                }
                Text(text = "¥${plan.price.asDisplayPrice()}", color = ZhiaiColors.pink, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(12.dp))
            Text(text = plan.description ?: "提升曝光和推荐效率，优先遇见认真用户", color = ZhiaiColors.textSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))
            val status = statusState.value
            val applicationStatus = status?.latestApplication?.status
            // PENDING is checked before membership, so a member with a pending application sees
            // the review label, not the renewal one; a null status falls through to the default
            // label.
            val buttonLabel = when {
                applicationStatus == "PENDING" -> "审核中"
                status?.isMember == true -> "申请续期"
                else -> "提交开通申请"
            }
            // The button is disabled only while an application is PENDING; a null status or
            // application leaves it enabled.
            val buttonEnabled = applicationStatus != "PENDING"
            // A single submitting id is shared across cards, so only the card whose plan id
            // matches shows loading; null means no card does.
            val buttonLoading = submittingPlanIdState.value == plan.id
            GradientButton(
                text = buttonLabel,
                onClick = MembershipPlanClick(scope, plan, repository, onToast, submittingPlanIdState, statusState),
                enabled = buttonEnabled,
                loading = buttonLoading
            )
            Text(
                text = "本应用暂不提供线上支付，不会自动扣款。",
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                color = ZhiaiColors.textTertiary,
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
