/*
 * Saves the selected gender through the repository and reports the outcome as a toast message.
 */
package com.privatia.app.ui.screens.mine

import androidx.compose.runtime.MutableState
import com.privatia.app.data.repository.AppRepository

internal class SaveGenderAction(
    private val repo: AppRepository,
    private val onToast: (String) -> Unit,
    private val selectedGender: MutableState<String>,
) {
    suspend fun save() {
        try {
            repo.updateGender(selectedGender.value)
            onToast("匹配性别已保存，推荐已更新")
        } catch (e: Exception) {
            // Any exception is caught here and its message shown, with a fixed fallback text when
            // the message is null.
            onToast(e.message ?: "保存失败")
        }
    }
}
