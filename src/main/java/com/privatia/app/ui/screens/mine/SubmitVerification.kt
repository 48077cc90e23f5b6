/*
 * Checks the identity form, turns the chosen image URIs into upload files and sends them through
 * the repository. If the check fails, it shows a toast and returns before the submitting flag is
 * set. On success it clears all form fields and reloads the status. On failure it shows the
 * exception message instead. The submitting flag is reset in both cases.
 */
package com.privatia.app.ui.screens.mine

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.data.repository.UploadFile

internal suspend fun submitVerification(
    onToast: (String) -> Unit,
    repo: AppRepository,
    context: Context,
    fullName: MutableState<String>,
    idNumber: MutableState<String>,
    idFront: MutableState<Uri?>,
    submitting: MutableState<Boolean>,
    idBack: MutableState<Uri?>,
    workCard: MutableState<Uri?>,
    company: MutableState<String>,
    occupation: MutableState<String>,
    statusText: MutableState<String>,
    missingText: MutableState<String>,
) {
    val name = fullName.value
    val idNo = idNumber.value
    val front = idFront.value
    // ID card numbers are either 15 (old format) or 18 characters long
    if (name.trim().length < 2 || idNo.length !in listOf(15, 18) || front == null) {
        onToast("请填写姓名、正确身份证号码并上传身份证人像面")
        return
    }
    submitting.value = true
    try {
        val frontFile: UploadFile = uriToUploadFile(context, front, "id-card-front.jpg")
        // Back and work card images are optional; a null URI gives a null file.
        val backFile = idBack.value?.let { uriToUploadFile(context, it, "id-card-back.jpg") }
        val workFile = workCard.value?.let { uriToUploadFile(context, it, "work-card.jpg") }
        repo.submitIdentityVerification(
            name,
            idNo,
            frontFile,
            backFile,
            workFile,
            company.value,
            occupation.value,
        )
        fullName.value = ""
        idNumber.value = ""
        company.value = ""
        occupation.value = ""
        idFront.value = null
        idBack.value = null
        workCard.value = null
        reloadVerificationStatus(repo, statusText, missingText)
        onToast("认证材料已提交，等待管理员审核")
    } catch (e: Exception) {
        onToast(e.message ?: "提交失败")
    } finally {
        submitting.value = false
    }
}
