/*
 * The stub API server's state, in memory, seeded from seed.json; and the rules every area of the
 * server shares: sessions, profiles as the app reads them, likes and matches, conversations with
 * their chat permission, and notifications.
 */
package com.privatia.stub

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.util.UUID

/**
 * Holds the stub server's users, sessions, likes, matches, conversations, notifications, blocks
 * and uploads in memory, built by the StubState constructor from a seed JSON string whose users,
 * activities and plans arrays must be present (blocks may be absent). Sessions get random prefixed
 * tokens that lapse after accessTokenTtlSeconds, and userForToken returns the user of an unexpired
 * access token or null. A like is stored once per direction and notifies its target; when the
 * other direction already exists, like creates one match and reuses or opens the pair's
 * conversation. sendMessage rejects blank content and blocked pairs, then asks chatPermission,
 * which lets an unmatched sender send up to STRANGER_MESSAGE_LIMIT messages until the partner
 * replies; on success it raises the partner's unread count and adds a notification. The top-level
 * page function slices a list by the page and pageSize query values, each raised to at least 1.
 */
fun now(): String = LocalDateTime.now().withNano(0).toString()

fun newId(prefix: String) = prefix + "_" + UUID.randomUUID().toString().replace("-", "").take(12)

/** The profile fields the app edits (UpdateProfileRequest), by JSON name. */
val PROFILE_TEXT_FIELDS = listOf(
    "nickname", "gender", "birthday", "city", "district", "hometown", "education", "occupation",
    "industry", "incomeRange", "maritalStatus", "bio", "heartbeatSignal",
)

/** The fields a profile must have before it is complete, with their labels. */
val REQUIRED_FIELDS = linkedMapOf(
    "nickname" to "昵称", "birthday" to "生日", "height" to "身高", "district" to "所在区域",
    "occupation" to "职业", "bio" to "自我介绍",
)

class Photo(val id: String, val url: String, var isPrimary: Boolean)

class User(val id: String, val phone: String, var password: String, val createdAt: String) {
    val text = mutableMapOf<String, String>()
    var height: Int? = null
    var interests: List<String> = emptyList()
    var schedule: Map<String, String>? = null
    val photos = mutableListOf<Photo>()
    var lastLoginAt: String? = null
    var preferences: JsonObject = JsonObject(emptyMap())
    val verification = linkedMapOf("REAL_NAME" to "NOT_STARTED", "WORK" to "NOT_STARTED", "REAL_PERSON" to "NOT_STARTED")
    val verificationSubmittedAt = mutableMapOf<String, String>()

    val nickname: String get() = text["nickname"].orEmpty()
    val gender: String? get() = text["gender"]
    val scheduleText: String? get() = schedule?.values?.joinToString("、")?.takeIf { it.isNotBlank() }

    val age: Int?
        get() = text["birthday"]?.let { runCatching { Period.between(LocalDate.parse(it), LocalDate.now()).years }.getOrNull() }

    fun has(field: String): Boolean = when (field) {
        "height" -> height != null
        "interests" -> interests.isNotEmpty()
        "schedule" -> schedule != null
        "photos" -> photos.isNotEmpty()
        else -> !text[field].isNullOrBlank()
    }

    val missingFields: List<String> get() = REQUIRED_FIELDS.keys.filterNot { has(it) }

    /** Share of the filled profile fields, in percent. */
    val completeness: Int
        get() {
            val fields = PROFILE_TEXT_FIELDS + listOf("height", "interests", "schedule", "photos")
            return fields.count { has(it) } * 100 / fields.size
        }
}

class Session(val userId: String, val accessToken: String, val refreshToken: String, val expiresAt: Long)

class Like(val id: String, val from: String, val to: String, val createdAt: String)

class Match(val id: String, val a: String, val b: String, val conversationId: String, val createdAt: String)

class Message(val id: String, val conversationId: String, val senderId: String, val type: String, val content: String, val createdAt: String)

class Conversation(val id: String, val a: String, val b: String) {
    val messages = mutableListOf<Message>()
    val unread = mutableMapOf(a to 0, b to 0)
    var updatedAt: String = now()
    fun partnerOf(userId: String) = if (userId == a) b else a
}

class Notification(
    val id: String, val userId: String, val type: String, val title: String, val body: String,
    val actionCode: String?, val targetType: String?, val requiresAction: Boolean, val createdAt: String,
) {
    var readAt: String? = null
}

class Visit(val id: String, val viewer: String, val viewed: String) {
    var count = 0
    var lastViewedAt: String = now()
}

class Block(val id: String, val blocker: String, val blocked: String, val createdAt: String)

class Upload(val bytes: ByteArray, val contentType: String)

/** How many messages one may send before the partner replies, unless the two are matched. */
const val STRANGER_MESSAGE_LIMIT = 3

class StubState(seed: String, var accessTokenTtlSeconds: Long) {
    val users = linkedMapOf<String, User>()
    val sessions = mutableListOf<Session>()
    val likes = mutableListOf<Like>()
    val matches = mutableListOf<Match>()
    val conversations = mutableListOf<Conversation>()
    val notifications = mutableListOf<Notification>()
    val visits = mutableListOf<Visit>()
    val blocks = mutableListOf<Block>()
    val uploads = mutableMapOf<String, Upload>()
    val activities = mutableListOf<JsonObject>()
    val registrations = mutableListOf<Registration>()
    val plans = mutableListOf<JsonObject>()
    val applications = mutableListOf<Application>()

    class Registration(val id: String, val userId: String, val activityId: String, val status: String, val orderId: String?, val createdAt: String)

    class Application(val id: String, val userId: String, val planId: String, val status: String, val createdAt: String)

    init {
        val root = Json.parseToJsonElement(seed).jsonObject
        root.getValue("users").jsonArray.forEach { element ->
            val o = element.jsonObject
            val user = User(o.str("id")!!, o.str("phone")!!, o.str("password")!!, o.str("createdAt") ?: now())
            updateProfile(user, o.getValue("profile").jsonObject)
            o["photos"]?.jsonArray?.forEachIndexed { i, url ->
                user.photos += Photo(newId("photo"), url.jsonPrimitive.content, i == 0)
            }
            users[user.id] = user
        }
        root["blocks"]?.jsonArray?.forEach {
            val o = it.jsonObject
            blocks += Block(newId("block"), o.str("blocker")!!, o.str("blocked")!!, now())
        }
        root.getValue("activities").jsonArray.forEach { activities += it.jsonObject }
        root.getValue("plans").jsonArray.forEach { plans += it.jsonObject }
    }

    // ---- sessions ----

    fun issueSession(userId: String): Session {
        val session = Session(userId, newId("at"), newId("rt"), System.currentTimeMillis() + accessTokenTtlSeconds * 1000)
        sessions += session
        users.getValue(userId).lastLoginAt = now()
        return session
    }

    fun userForToken(token: String?): String? = synchronized(this) {
        sessions.firstOrNull { it.accessToken == token && it.expiresAt > System.currentTimeMillis() }?.userId
    }

    fun tokenPair(session: Session) = mapOf(
        "accessToken" to session.accessToken,
        "refreshToken" to session.refreshToken,
        "expiresIn" to accessTokenTtlSeconds,
    )

    fun user(id: String): User = users[id] ?: throw ApiError(404, "用户不存在")

    // ---- profiles as the app reads them ----

    fun updateProfile(user: User, body: JsonObject) {
        PROFILE_TEXT_FIELDS.forEach { field -> body.str(field)?.let { user.text[field] = it.trim() } }
        body["height"]?.jsonPrimitive?.intOrNull?.let { user.height = it }
        body["interests"]?.takeIf { it is JsonArray }?.let { list -> user.interests = list.jsonArray.map { it.jsonPrimitive.content } }
        body["schedule"]?.takeIf { it is JsonObject }?.let { s ->
            user.schedule = s.jsonObject.mapValues { it.value.jsonPrimitive.content }
        }
    }

    fun photosJson(user: User) = user.photos.map { photoJson(it) }

    fun photoJson(photo: Photo) = mapOf("id" to photo.id, "url" to photo.url, "isPrimary" to photo.isPrimary)

    /** UserProfileDto. */
    fun profileJson(user: User): Map<String, Any?> =
        PROFILE_TEXT_FIELDS.associateWith { user.text[it] } + mapOf(
            "nickname" to user.nickname,
            "age" to user.age,
            "height" to user.height,
            "completeness" to user.completeness,
            "interests" to user.interests,
        )

    /** ConversationPartnerDto. */
    fun partnerJson(user: User) = mapOf("id" to user.id, "profile" to profileJson(user), "photos" to photosJson(user))

    /** RemoteProfileDto, as [viewer] sees [user]. */
    fun remoteProfileJson(user: User, viewer: User): Map<String, Any?> {
        val reasons = matchReasons(viewer, user)
        return profileJson(user) + mapOf(
            "userId" to user.id,
            "user" to mapOf("id" to user.id, "photos" to photosJson(user)),
            "isOnline" to sessions.any { it.userId == user.id && it.expiresAt > System.currentTimeMillis() },
            "matchReasons" to reasons,
            "recommendScore" to (60 + reasons.size * 10).coerceAtMost(99).toDouble(),
        )
    }

    /** What the two profiles share, in words. */
    fun matchReasons(me: User, other: User): List<String> {
        val reasons = mutableListOf<String>()
        if (me.has("district") && me.text["district"] == other.text["district"]) reasons += "同在${other.text["district"]}"
        if (me.has("occupation") && me.text["occupation"] == other.text["occupation"]) reasons += "同为${other.text["occupation"]}"
        if (me.has("industry") && me.text["industry"] == other.text["industry"]) reasons += "同在${other.text["industry"]}行业"
        if (me.has("hometown") && me.text["hometown"] == other.text["hometown"]) reasons += "同乡"
        if (me.scheduleText != null && me.scheduleText == other.scheduleText) reasons += "作息相同"
        val shared = me.interests.intersect(other.interests.toSet())
        if (shared.isNotEmpty()) reasons += "共同爱好：${shared.joinToString("、")}"
        return reasons
    }

    fun isBlocked(blocker: String, blocked: String) = blocks.any { it.blocker == blocker && it.blocked == blocked }

    // ---- likes, matches, conversations ----

    fun matchBetween(a: String, b: String) = matches.firstOrNull { (it.a == a && it.b == b) || (it.a == b && it.b == a) }

    fun conversationBetween(a: String, b: String): Conversation =
        conversations.firstOrNull { (it.a == a && it.b == b) || (it.a == b && it.b == a) }
            ?: Conversation(newId("conv"), a, b).also { conversations += it }

    fun conversationFor(userId: String, id: String): Conversation =
        conversations.firstOrNull { it.id == id && (it.a == userId || it.b == userId) }
            ?: throw ApiError(404, "会话不存在")

    /** ChatPermission of [userId] in [conversation]. */
    fun chatPermission(conversation: Conversation, userId: String): Map<String, Any?> {
        val partner = conversation.partnerOf(userId)
        val matched = matchBetween(userId, partner) != null
        val replied = conversation.messages.any { it.senderId == partner }
        val remaining = (STRANGER_MESSAGE_LIMIT - conversation.messages.count { it.senderId == userId }).coerceAtLeast(0)
        val free = matched || replied
        return mapOf(
            "isMatched" to matched,
            "partnerHasReplied" to replied,
            "canSend" to (free || remaining > 0),
            "remainingStrangerMessages" to if (free) null else remaining,
            "ruleText" to when {
                matched -> "你们已互相喜欢，可以自由聊天"
                replied -> "对方已回复，可以继续聊天"
                else -> "对方回复前，你最多可发送 $STRANGER_MESSAGE_LIMIT 条消息（还可发送 $remaining 条）"
            },
        )
    }

    fun messageJson(message: Message) = mapOf(
        "id" to message.id,
        "conversationId" to message.conversationId,
        "senderId" to message.senderId,
        "type" to message.type,
        "content" to message.content,
        "createdAt" to message.createdAt,
    )

    /** Sends a message under the chat-permission rule; the partner's unread count and notification follow. */
    fun sendMessage(conversation: Conversation, senderId: String, type: String, content: String): Message {
        if (content.isBlank()) throw ApiError(400, "消息内容不能为空")
        val partner = conversation.partnerOf(senderId)
        if (isBlocked(partner, senderId) || isBlocked(senderId, partner)) throw ApiError(403, "对方暂时无法接收你的消息")
        if (chatPermission(conversation, senderId)["canSend"] != true) {
            throw ApiError(403, "对方回复前最多只能发送 $STRANGER_MESSAGE_LIMIT 条消息")
        }
        val message = Message(newId("msg"), conversation.id, senderId, type, content.trim(), now())
        conversation.messages += message
        conversation.unread[partner] = (conversation.unread[partner] ?: 0) + 1
        conversation.updatedAt = message.createdAt
        notify(partner, "CHAT_MESSAGE", "新消息", "${user(senderId).nickname}：${message.content}", "messages", "CONVERSATION")
        return message
    }

    /** Likes [to]; a like back makes a match and opens their conversation. */
    fun like(from: String, to: String): Map<String, Any?> {
        if (from == to) throw ApiError(400, "不能喜欢自己")
        val target = user(to)
        if (likes.none { it.from == from && it.to == to }) {
            likes += Like(newId("like"), from, to, now())
            notify(to, "LIKE_RECEIVED", "有人喜欢了你", "${user(from).nickname} 喜欢了你，去看看 TA 的资料吧", "profile:$from", "USER")
        }
        var match = matchBetween(from, to)
        if (match == null && likes.any { it.from == to && it.to == from }) {
            val conversation = conversationBetween(from, to)
            match = Match(newId("match"), from, to, conversation.id, now()).also { matches += it }
            notify(from, "MATCH", "配对成功", "你和 ${target.nickname} 互相喜欢，去打个招呼吧", "messages", "CONVERSATION")
            notify(to, "MATCH", "配对成功", "你和 ${user(from).nickname} 互相喜欢，去打个招呼吧", "messages", "CONVERSATION")
        }
        return mapOf("isMatched" to (match != null), "matchId" to match?.id, "conversationId" to match?.conversationId)
    }

    // ---- notifications ----

    fun notify(userId: String, type: String, title: String, body: String, actionCode: String?, targetType: String?, requiresAction: Boolean = false) {
        notifications += Notification(newId("ntf"), userId, type, title, body, actionCode, targetType, requiresAction, now())
    }

    fun notificationJson(n: Notification) = mapOf(
        "id" to n.id, "type" to n.type, "title" to n.title, "body" to n.body, "readAt" to n.readAt,
        "actionCode" to n.actionCode, "targetType" to n.targetType, "requiresAction" to n.requiresAction,
        "resolvedAt" to null, "createdAt" to n.createdAt,
    )

    // ---- uploads ----

    fun saveUpload(part: Part): String {
        val name = newId("img") + "." + (part.fileName?.substringAfterLast('.', "jpg") ?: "jpg")
        uploads[name] = Upload(part.bytes, part.contentType ?: "image/jpeg")
        return "/uploads/$name"
    }

    fun upload(name: String): Upload? = synchronized(this) { uploads[name] }
}

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull


fun page(items: List<Any?>, call: Call, default: Int = 50): Map<String, Any?> {
    val page = call.intQuery("page", 1).coerceAtLeast(1)
    val size = call.intQuery("pageSize", default).coerceAtLeast(1)
    return mapOf("items" to items.drop((page - 1) * size).take(size), "total" to items.size, "page" to page, "pageSize" to size)
}
