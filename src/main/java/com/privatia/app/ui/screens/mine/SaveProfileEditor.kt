/*
 * Validates the profile form, sends it through updateProfile, then uploads the picked avatar if
 * there is one. Each validation failure shows a toast and returns before any network call. After a
 * successful save, loadedSnapshot is rebuilt from the current field states and onBack runs.
 */
package com.privatia.app.ui.screens.mine

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.UpdateProfileRequest
import com.privatia.app.data.repository.AppRepository

internal suspend fun saveProfileEditor(
    repo: AppRepository,
    context: Context,
    nickname: MutableState<String>,
    gender: MutableState<String>,
    birthday: MutableState<String>,
    height: MutableState<String>,
    city: MutableState<String>,
    district: MutableState<String>,
    hometown: MutableState<String>,
    education: MutableState<String>,
    occupation: MutableState<String>,
    industry: MutableState<String>,
    incomeRange: MutableState<String>,
    maritalStatus: MutableState<String>,
    bio: MutableState<String>,
    heartbeatSignal: MutableState<String>,
    interests: MutableState<String>,
    schedule: MutableState<String>,
    avatarUri: MutableState<Uri?>,
    loadedSnapshot: MutableState<String>,
    saving: MutableState<Boolean>,
    onToast: (String) -> Unit,
    onBack: () -> Unit,
) {
    // A blank or non-integer height such as "170.5" yields null, which the required check rejects.
    val parsedHeight = height.value.toIntOrNull()
    // Only these fields and a numeric height are required; gender, city and the others may be
    // blank.
    if (nickname.value.isBlank() || birthday.value.isBlank() || parsedHeight == null ||
        district.value.isBlank() || occupation.value.isBlank() || bio.value.isBlank()
    ) {
        onToast("请填写所有带 * 的必填资料")
        return
    }

    // The normalized birthday is what gets sent; unreadable input aborts the save.
    val normalizedBirthday = normalizeBirthdayInput(birthday.value) ?: run {
        onToast("生日格式不正确，请填写如 1995-08-18")
        return
    }
    // The range is inclusive, so 140 and 220 pass while 139 and 221 are rejected.
    if (parsedHeight !in 140..220) {
        onToast("身高请填写 140 至 220 厘米")
        return
    }

    // Set only after validation passes, so early returns never leave it true; finally clears it.
    saving.value = true
    try {
        // Splits on the enumeration comma and on ASCII and full-width commas, dropping blanks: "a、
        // b,," gives [a, b].
        val interestList = interests.value
            .split('、', ',', '，')
            .map(String::trim)
            .filter(String::isNotEmpty)
        // A blank schedule sends null; otherwise the trimmed text is wrapped under the key
        // "schedule".
        val scheduleJson = schedule.value.trim().takeIf(String::isNotEmpty)?.let {
            mapOf("schedule" to it)
        }
        repo.updateProfile(
            UpdateProfileRequest(
                nickname = nickname.value.trim(),
                gender = gender.value,
                birthday = normalizedBirthday,
                height = parsedHeight,
                city = city.value.trim(),
                district = district.value.trim(),
                hometown = hometown.value.trim(),
                education = education.value.trim(),
                occupation = occupation.value.trim(),
                industry = industry.value.trim(),
                incomeRange = incomeRange.value.trim(),
                maritalStatus = maritalStatus.value.trim(),
                bio = bio.value.trim(),
                heartbeatSignal = heartbeatSignal.value.trim(),
                interests = interestList,
                apiSchedule = scheduleJson,
            ),
        )
        // Runs only after updateProfile succeeds; upload errors are captured instead of thrown, so
        // the profile save still counts.
        val photoUploadError = avatarUri.value?.let { source ->
            runCatching {
                repo.uploadPhoto(uriToUploadFile(context, source, "profile.jpg"))
            }.exceptionOrNull()
        }
        onToast(
            photoUploadError?.let {
                "资料已保存，但照片上传失败：${it.message ?: "请稍后重试"}"
            } ?: "个人资料已保存",
        )
        // Reached only on success, so a failed save keeps the old snapshot.
        loadedSnapshot.value = currentSnapshot(
            nickname = nickname,
            gender = gender,
            birthday = birthday,
            height = height,
            city = city,
            district = district,
            hometown = hometown,
            education = education,
            occupation = occupation,
            industry = industry,
            incomeRange = incomeRange,
            maritalStatus = maritalStatus,
            bio = bio,
            heartbeatSignal = heartbeatSignal,
            interests = interests,
            schedule = schedule,
            avatarUri = avatarUri,
        )
        onBack()
    } catch (error: Exception) {
        // Any exception from updateProfile onward is shown here with a generic fallback message.
        onToast(error.message ?: "保存失败")
    } finally {
        saving.value = false
    }
}
