/*
 * Shared Compose building blocks: a gradient pill button, a white card, a row of pill tabs and an
 * empty-state card, all coloured from ZhiaiColors. Each fills the available width, except
 * PillTabs, whose pills are only as wide as their text plus padding.
 */
package com.privatia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.ui.theme.ZhiaiColors

// Full-width pill button on the brand gradient; grey and untappable while disabled or loading.
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false
) {
    // active folds both flags into one, so loading blocks taps even while enabled is true.
    val active = enabled && !loading
    // clip comes before background and clickable, so both the fill and the press ripple take the
    // pill shape. 999dp corners give full round ends at any button height.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(999.dp))
            .background(if (active) ZhiaiColors.primaryGradient else SolidColor(ZhiaiColors.textTertiary))
            .clickable(enabled = active, onClick = onClick)
            .padding(vertical = 13.dp),
        contentAlignment = Alignment.Center
    ) {
        // While loading, the label is not drawn and the 20dp spinner takes its place.
        if (loading) {
            CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

// White rounded card that stacks its content.
@Composable
fun ZhiaiCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier is applied first, so its sizing and padding sit outside the clip, and
    // the 16dp padding sits inside the white area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .padding(16.dp),
        content = content
    )
}

// A row of pill-shaped choices; the selected one is filled.
@Composable
fun PillTabs(labels: List<String>, selected: String, onSelect: (String) -> Unit) {
    // Each label serves as both the shown text and the value passed to onSelect, so two equal
    // labels would both show as selected.
    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        labels.forEach { label ->
            val active = label == selected
            // Tapping the pill that is already selected still calls onSelect with the same label.
            Text(
                label,
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (active) ZhiaiColors.purple else Color.White)
                    .clickable { onSelect(label) }
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                color = if (active) Color.White else ZhiaiColors.textSecondary,
                fontSize = 13.sp,
                fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

// A white card with one centred line, for a list with nothing to show.
@Composable
fun EmptyCard(text: String) {
    // The 16dp horizontal padding comes before clip and background, so it acts as an outer margin,
    // while the 30dp padding after them is inner space within the white card.
    Box(
        Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(Color.White)
            .padding(30.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = ZhiaiColors.textSecondary, fontSize = 13.sp)
    }
}
