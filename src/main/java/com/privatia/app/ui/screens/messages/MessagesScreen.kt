/*
 * Shows the messages tab as either the list of matches and conversations or, in its place, one
 * open chat. openChatId is the switch. Tapping a match or a row sets it, a pending id from the
 * caller sets it once, and back or the arrow clears it. Every change of that id re-runs the list
 * load, so previews and unread counts are fresh after a chat closes. The chat view loads its
 * message page, marks it read, asks the root to refresh badges, and reloads after each successful
 * send.
 */
package com.privatia.app.ui.screens.messages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.privatia.app.PrivaTiaApplication
import com.privatia.app.data.model.ChatMessageItem
import com.privatia.app.data.model.ChatPermission
import com.privatia.app.data.model.ConversationItem
import com.privatia.app.data.model.MatchItem
import com.privatia.app.data.model.toUi
import com.privatia.app.ui.components.IosSectionHeader
import com.privatia.app.ui.components.ProfilePhoto
import com.privatia.app.ui.components.ZhiaiPageHeader
import com.privatia.app.ui.theme.ZhiaiColors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

@Composable
fun MessagesScreen(
    initialChatOpenId: String?,
    onConsumeOpenChat: () -> Unit,
    onNavigateNotifications: () -> Unit,
    unreadCount: Int,
    onNotificationsChanged: () -> Unit,
    onToast: (String) -> Unit,
) {
    val repo = PrivaTiaApplication.instance.repository
    var conversations by remember { mutableStateOf<List<ConversationItem>>(emptyList()) }
    var matches by remember { mutableStateOf<List<MatchItem>>(emptyList()) }
    // Null means the list is shown. Any id makes the chat view for that conversation replace the
    // list.
    var openChatId by remember { mutableStateOf<String?>(null) }

    // The pending id from a profile's private chat opens at once and is handed back as consumed,
    // so coming back to this tab later shows the list.
    LaunchedEffect(initialChatOpenId) {
        // A null id is ignored, so onConsumeOpenChat only runs when there is a real id to open.
        if (initialChatOpenId != null) {
            openChatId = initialChatOpenId
            onConsumeOpenChat()
        }
    }
    // Reloads on entry and whenever a chat opens or closes, so unread counts and previews follow.
    LaunchedEffect(openChatId) {
        try {
            // The two loads run in sequence. If matches fails, the new conversations are already
            // applied and the old matches stay on screen.
            conversations = repo.conversations()
            matches = repo.matches()
        } catch (e: CancellationException) {
            // Leaving the tab or opening a chat cancels the load: no failure to show.
            throw e
        } catch (e: Exception) {
            onToast(e.message ?: "会话加载失败")
        }
    }
    // Enabled only while a chat is open, so otherwise the root's back handling applies.
    BackHandler(enabled = openChatId != null) { openChatId = null }

    // Copied to a local val so it can be smart-cast from the delegated var.
    val chatId = openChatId
    if (chatId != null) {
        ChatView(
            conversationId = chatId,
            title = conversations.firstOrNull { it.id == chatId }?.title ?: "聊天",
            onBack = { openChatId = null },
            onNotificationsChanged = onNotificationsChanged,
            onToast = onToast,
        )
        // Returning early skips the list while a chat is open. The effects above still stay
        // active.
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(ZhiaiColors.pageBackground),
        contentPadding = PaddingValues(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { ZhiaiPageHeader(showCity = false, notificationCount = unreadCount, onNotifications = onNavigateNotifications) }
        // The whole match section, header included, is left out when there are no matches.
        if (matches.isNotEmpty()) {
            item { IosSectionHeader("我的配对", "互相喜欢，可以自由聊天", modifier = Modifier.padding(horizontal = 16.dp)) }
            item {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(matches, key = { it.id }) { match ->
                        val user = match.user?.toUi()
                        // A match without a conversation id has its click disabled, so it can
                        // never set openChatId to null by way of a tap.
                        Column(
                            Modifier.clickable(enabled = match.conversationId != null) { openChatId = match.conversationId },
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // With no user, the photo is skipped and the name is an empty string,
                            // leaving a blank cell.
                            if (user != null) ProfilePhoto(user, Modifier.size(56.dp).clip(CircleShape))
                            Text(user?.nickname.orEmpty(), color = ZhiaiColors.textPrimary, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
        item { IosSectionHeader("聊天", modifier = Modifier.padding(horizontal = 16.dp)) }
        // The hint is added above the empty items call. The "聊天" header shows either way.
        if (conversations.isEmpty()) {
            item { Text("暂无会话", Modifier.padding(horizontal = 16.dp), color = ZhiaiColors.textTertiary, fontSize = 13.sp) }
        }
        items(conversations, key = { it.id }) { conversation ->
            ConversationRow(conversation) { openChatId = conversation.id }
        }
    }
}

@Composable
private fun ConversationRow(item: ConversationItem, onClick: () -> Unit) {
    Row(
        Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The partner's card is reused but with the conversation's own avatar URL. No partner
        // means no photo, and the text column moves to the left edge.
        item.partner?.let { ProfilePhoto(it.toUi().copy(avatarUrl = item.avatarUrl), Modifier.size(52.dp).clip(CircleShape)) }
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(item.title.orEmpty(), color = ZhiaiColors.textPrimary, fontWeight = FontWeight.Bold)
            Text(
                item.preview ?: "还没有消息，打个招呼吧",
                color = ZhiaiColors.textSecondary,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The badge shows only for counts above zero and caps its text, so 99 shows "99" and 100
        // shows "99+".
        if (item.unreadCount > 0) {
            Box(Modifier.size(20.dp).clip(CircleShape).background(ZhiaiColors.error), contentAlignment = Alignment.Center) {
                Text(if (item.unreadCount > 99) "99+" else item.unreadCount.toString(), color = Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun ChatView(
    conversationId: String,
    title: String,
    onBack: () -> Unit,
    onNotificationsChanged: () -> Unit,
    onToast: (String) -> Unit,
) {
    val app = PrivaTiaApplication.instance
    val repo = app.repository
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // The messages, permission and draft states are keyed by conversation id, so switching chats
    // starts them empty. myId and sending below are not keyed and carry over.
    var messages by remember(conversationId) { mutableStateOf<List<ChatMessageItem>>(emptyList()) }
    var permission by remember(conversationId) { mutableStateOf<ChatPermission?>(null) }
    // Filled once the effect reads the token store. Until then, no message with a non-null sender
    // id is drawn as mine.
    var myId by remember { mutableStateOf<String?>(null) }
    var draft by remember(conversationId) { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }

    // The page carries the permission too, so a reload after each send updates the stranger count.
    suspend fun load() {
        val page = repo.messagePage(conversationId)
        messages = page.items
        permission = page.chatPermission
    }

    // Opening the chat marks it read, then the root refetches the badges.
    LaunchedEffect(conversationId) {
        try {
            myId = app.tokenStore.getUserId()
            load()
            repo.markConversationRead(conversationId)
            onNotificationsChanged()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onToast(e.message ?: "消息加载失败")
        }
    }
    // Keyed on the count, so it scrolls to the newest message after the first load or any load
    // that changes the size. A reload with the same count does not scroll.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.scrollToItem(messages.lastIndex)
    }

    // No permission yet (still loading) leaves the input enabled, like ChatPermission's default.
    val canSend = permission?.canSend ?: true
    Column(Modifier.fillMaxSize().background(ZhiaiColors.pageBackground)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
            Text(title, color = ZhiaiColors.textPrimary, fontWeight = FontWeight.ExtraBold, fontSize = 19.sp)
        }
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(messages, key = { it.id }) { message ->
                val mine = message.senderId == myId
                // Own messages go to the right in purple, and all others go to the left in white.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start) {
                    Text(
                        message.content.orEmpty(),
                        Modifier
                            .widthIn(max = 260.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(if (mine) ZhiaiColors.purple else Color.White)
                            .padding(horizontal = 12.dp, vertical = 9.dp),
                        color = if (mine) Color.White else ZhiaiColors.textPrimary,
                        fontSize = 14.sp,
                    )
                }
            }
        }
        // The rule line is shown only when the permission has non-blank text.
        permission?.ruleText?.takeIf { it.isNotBlank() }?.let {
            Text(it, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), color = ZhiaiColors.pink, fontSize = 12.sp)
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // While sending is not allowed the field is disabled, and its placeholder explains
            // that the other side must reply first.
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                modifier = Modifier.weight(1f),
                enabled = canSend,
                placeholder = { Text(if (canSend) "说点什么…" else "对方回复后才能继续发送") },
                maxLines = 3,
            )
            Spacer(Modifier.size(8.dp))
            // Needs all three: permission to send, a draft that is not blank and no send already
            // in flight.
            Button(
                enabled = canSend && draft.isNotBlank() && !sending,
                onClick = {
                    scope.launch {
                        sending = true
                        try {
                            // The trimmed draft is sent. The draft is cleared only after the send
                            // succeeds, so a failed send keeps the text for a retry.
                            repo.sendMessage(conversationId, draft.trim())
                            draft = ""
                            // A failure in this reload, after a successful send, still lands in
                            // the catch below as a send-failure toast, with the draft already
                            // cleared.
                            load()
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            onToast(e.message ?: "发送失败")
                        } finally {
                            // Cleared in finally so the button re-enables after success, failure
                            // or error alike.
                            sending = false
                        }
                    }
                },
            ) { Text("发送") }
        }
    }
}
