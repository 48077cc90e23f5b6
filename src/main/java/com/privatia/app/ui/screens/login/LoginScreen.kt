/*
 * One form serves both sign-in and sign-up, switched by a boolean. Phone and password are shared
 * by both, and the gender chips only appear in sign-up mode. Submitting launches a coroutine in
 * the composition's scope that calls either register or login. onLoggedIn runs on success, and on
 * failure the error text is stored for display. All fields live in plain remember state, so they
 * reset whenever the screen leaves composition.
 */
package com.privatia.app.ui.screens.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.R
import com.privatia.app.ui.components.GradientButton
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.launch

// Password login, or registration with phone, password and gender; a failure shows the server's
// message under the form.
@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    val repo = PrivaTiaApplication.instance.repository
    val scope = rememberCoroutineScope()
    // Drives three things at once: the button label, whether the gender chips show and which
    // repository call the submit makes.
    var registering by remember { mutableStateOf(false) }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Starts as "FEMALE" and is only sent when registering. It keeps its value when the user
    // switches between the two modes.
    var gender by remember { mutableStateOf("FEMALE") }
    var error by remember { mutableStateOf<String?>(null) }
    var submitting by remember { mutableStateOf(false) }

    Column(
        Modifier
            .fillMaxSize()
            .background(ZhiaiColors.pageBackground)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Image(
            painterResource(R.drawable.login_hero),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().height(170.dp).clip(RoundedCornerShape(24.dp)),
            contentScale = ContentScale.Crop,
        )
        Text("织爱无忧", color = ZhiaiColors.purpleDark, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
        Text("长沙本地 · 真实相亲", color = ZhiaiColors.textTertiary, fontSize = 13.sp)
        Row {
            // Switching modes clears any shown error but keeps the phone and password already
            // typed.
            TextButton(onClick = { registering = false; error = null }) {
                Text("密码登录", fontWeight = if (registering) FontWeight.Normal else FontWeight.Bold)
            }
            TextButton(onClick = { registering = true; error = null }) {
                Text("注册账号", fontWeight = if (registering) FontWeight.Bold else FontWeight.Normal)
            }
        }
        // The phone and password are sent to the repository exactly as typed. This screen does no
        // trimming and no format or empty check.
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it },
            label = { Text("手机号") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        if (registering) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The Chinese label is what the chip shows, and the uppercase value is what is
                // stored and passed to register.
                listOf("男" to "MALE", "女" to "FEMALE").forEach { (label, value) ->
                    FilterChip(selected = gender == value, onClick = { gender = value }, label = { Text(label) })
                }
            }
        }
        // An error line appears only while error is non-null. Each new submit sets it back to null
        // first.
        error?.let { Text(it, color = ZhiaiColors.error, fontSize = 13.sp) }
        // Submitting is set to true before the coroutine starts, so the button shows loading from
        // the moment of the tap.
        GradientButton(
            text = if (registering) "注册并登录" else "登录",
            loading = submitting,
            onClick = {
                submitting = true
                error = null
                scope.launch {
                    try {
                        // After register returns, onLoggedIn is called directly, with no separate
                        // login call in between.
                        if (registering) repo.register(phone, password, gender) else repo.login(phone, password)
                        onLoggedIn()
                    } catch (e: Exception) {
                        // A failure with no message shows "登录失败" in both modes.
                        error = e.message ?: "登录失败"
                    } finally {
                        // Reset in finally, so loading stops after success or failure alike.
                        submitting = false
                    }
                }
            },
        )
    }
}
