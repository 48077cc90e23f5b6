package com.privatia.app.ui.screens.mine

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.privatia.app.data.model.BlockedUserItem
import com.privatia.app.data.model.SecurityOverview
import com.privatia.app.data.repository.AppRepository
import com.privatia.app.data.repository.UploadFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale

// Unblocks one user, then drops the row and reloads the overview so its count follows.
internal class UnblockUserClick(
    private val scope: CoroutineScope,
    private val repo: AppRepository,
    private val item: BlockedUserItem,
    private val onToast: (String) -> Unit,
    private val blockedState: MutableState<List<BlockedUserItem>>,
    private val overviewState: MutableState<SecurityOverview?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                repo.unblockUser(item.blocked.id)
                blockedState.value = blockedState.value.filterNot { it.blocked.id == item.blocked.id }
                overviewState.value = repo.securityOverview()
                onToast("已解除屏蔽")
            } catch (e: Exception) {
                onToast(e.message ?: "操作失败")
            }
        }
    }
}

// Closes the change-password dialog and forgets what was typed in it.
internal fun settingsCenterDismissPasswordDialog(
    showPassword: MutableState<Boolean>,
    currentPassword: MutableState<String>,
    newPassword: MutableState<String>,
    confirmPassword: MutableState<String>,
) {
    showPassword.value = false
    currentPassword.value = ""
    newPassword.value = ""
    confirmPassword.value = ""
}

// One line per verification record, and the required profile fields still missing.
internal suspend fun reloadVerificationStatus(
    repo: AppRepository,
    statusText: MutableState<String>,
    missingText: MutableState<String>,
) {
    statusText.value = repo.verificationSummary().records.joinToString("\n", transform = VerificationRecordLabel)
    missingText.value = repo.profileReadiness().missingFields.joinToString("、", transform = ProfileFieldLabel)
}

// Reads a picked image (a content Uri) into a file ready to upload.
internal suspend fun uriToUploadFile(context: Context, uri: Uri, fileName: String): UploadFile =
    withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw IllegalArgumentException("无法读取所选图片")
        UploadFile(bytes, fileName, resolver.getType(uri) ?: "image/jpeg")
    }

// Accepts 1995-08-18, 1995/8/18, 1995.8.18, 19950818 or 1995年8月18日; gives yyyy-MM-dd, or null
// for anything that is not a real date.
internal fun normalizeBirthdayInput(input: String): String? {
    val match = Regex("""(\d{4})[-/.年]?(\d{1,2})[-/.月]?(\d{1,2})日?""").matchEntire(input.trim()) ?: return null
    val (year, month, day) = match.destructured
    val text = String.format(Locale.ROOT, "%04d-%02d-%02d", year.toInt(), month.toInt(), day.toInt())
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply { isLenient = false }
    return runCatching { format.parse(text) }.getOrNull()?.let { text }
}

// Everything the profile editor can change, as one string to compare with the loaded one.
internal fun currentSnapshot(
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
): String = listOf(
    nickname, gender, birthday, height, city, district, hometown, education, occupation, industry,
    incomeRange, maritalStatus, bio, heartbeatSignal, interests, schedule,
).joinToString("\n") { it.value } + "\n" + avatarUri.value
