/*
 * Keeps the app's colours and two brushes as shared constants that the screens read directly.
 * primaryGradient is built from pink and purple, so changing either of those also changes the
 * gradient.
 */
package com.privatia.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

// The app's palette: a pink-to-purple brand over soft light backgrounds.
object ZhiaiColors {
    val pink = Color(0xFFFF4F8B)
    val purple = Color(0xFF8A5CF6)
    val purpleDark = Color(0xFF5B34C9)
    val softPink = Color(0xFFFFE4EE)
    val textPrimary = Color(0xFF1F1A2E)
    val textSecondary = Color(0xFF5F5A70)
    val textTertiary = Color(0xFF9A96A8)
    val error = Color(0xFFF04438)
    val bgPrimary = Color(0xFFF6F4FA)
    val bgElevated = Color(0xFFF0ECF8)
    val pageBackground = Color(0xFFF8F6FC)
    val border = Color(0xFFE6E1F0)
    val primaryGradient = Brush.horizontalGradient(listOf(pink, purple))
    val goldGradient = Brush.linearGradient(listOf(Color(0xFFE0A63A), Color(0xFFB8742A)))
}
