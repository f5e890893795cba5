// Stand-in for the real backend (it can't be had here): chat/* — direct and group conversations of the
// staff, messages with attachments and reactions, read marks, the directory and who is online. New
// messages and read marks are pushed to the tenant's Socket.IO room.
package uk.belrira.stubs

import java.time.Duration
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private fun JsonObject.participantIds(): List<String> = objs("participants").mapNotNull { it.str("userId") }

internal fun StubStore.chatMessageJson(base: String, m: JsonObject): JsonObject {
    val reply = chatMessages[m.str("replyToId")]
    return m.without("replyToId").with(
        "senderName" to (userName(m.str("senderId")) ?: "Neznan uporabnik"),
        "attachments" to m.objs("attachments").map { it.with("url" to "$base/api/v1/chat/files/${it.str("id")}") },
        "reactions" to m.objs("reactions").map { it.with("userName" to (userName(it.str("userId")) ?: "")) },
        "replyTo" to reply?.let {
            jsonOf("id" to it.str("id"), "senderName" to (userName(it.str("senderId")) ?: ""), "kind" to it.str("kind"),
                "body" to it.str("body"), "deletedAt" to it.str("deletedAt"))
        },
    )
}

/** A conversation as [viewerId] sees it: people with names, the last message and their unread count. */
internal fun StubStore.chatConversationJson(base: String, c: JsonObject, viewerId: String): JsonObject {
    val messages = chatMessages.all().filter { it.str("conversationId") == c.str("id") }
    val lastRead = c.objs("participants").firstOrNull { it.str("userId") == viewerId }?.str("lastReadAt")
    val unread = messages.count { it.str("senderId") != viewerId && (lastRead == null || it.str("createdAt")!! > lastRead) }
    return c.with(
        "participants" to c.objs("participants").map { p ->
            val user = users[p.str("userId")]
            p.with("name" to (user?.str("name") ?: "Nekdanji uporabnik"), "email" to user?.str("email").orEmpty(), "role" to user?.str("role").orEmpty())
        },
        "lastMessage" to messages.lastOrNull()?.let { chatMessageJson(base, it) },
        "unreadCount" to unread,
        "muted" to false,
    )
}

internal fun chatRoutes(api: Router, store: StubStore) {
    fun conversationFor(req: StubRequest, id: String): JsonObject {
        val c = store.chatConversations.need(id, "Pogovor")
        if (req.userId !in c.participantIds()) throw HttpError(404, "Pogovor ne obstaja.")
        return c
    }

    fun mimeKind(mime: String) = when {
        mime.startsWith("image/") -> "image"
        mime.startsWith("video/") -> "video"
        mime.startsWith("audio/") -> "audio"
        else -> "file"
    }

    api.get("chat/conversations") { req ->
        val me = req.staff().str("id")!!
        store.chatConversations.all().filter { me in it.participantIds() }
            .sortedByDescending { it.str("lastMessageAt") ?: it.str("createdAt") }
            .map { store.chatConversationJson(req.base, it, me) }
    }

    // The newest [limit] messages (before the message id [before], when given), oldest first.
    api.get("chat/conversations/{id}/messages") { req ->
        req.staff()
        val c = conversationFor(req, req.param("id"))
        var messages = store.chatMessages.all().filter { it.str("conversationId") == c.str("id") }
        req.query["before"]?.let { before ->
            val at = store.chatMessages[before]?.str("createdAt") ?: before
            messages = messages.filter { it.str("createdAt")!! < at }
        }
        messages.takeLast((req.query["limit"]?.toIntOrNull() ?: 50).coerceIn(1, 200)).map { store.chatMessageJson(req.base, it) }
    }

    // JSON {body} for text, or multipart with body, the files and durationMs (voice notes).
    api.post("chat/conversations/{id}/messages") { req ->
        val me = req.staff().str("id")!!
        val c = conversationFor(req, req.param("id"))
        val attachments = mutableListOf<JsonObject>()
        val body: String?
        var replyToId: String? = null
        if (req.isMultipart) {
            body = req.field("body")
            val duration = req.field("durationMs")?.toIntOrNull()
            for (part in req.files()) {
                val file = store.saveFile(part.fileName!!.ifBlank { "datoteka" }, part.contentType, part.bytes)
                val kind = mimeKind(part.contentType)
                attachments += jsonOf("id" to file.id, "kind" to kind, "fileName" to file.fileName, "mimeType" to file.contentType,
                    "size" to file.bytes.size, "durationMs" to if (kind == "audio") duration else null)
            }
        } else {
            val json = req.json()
            body = json.str("body")
            replyToId = json.str("replyToId")?.takeIf { store.chatMessages[it]?.str("conversationId") == c.str("id") }
        }
        val text = body?.trim()?.ifEmpty { null }
        if (text == null && attachments.isEmpty()) throw HttpError(400, "Sporočilo je prazno.")
        val now = store.now().toString()
        val message = store.chatMessages.add(jsonOf(
            "conversationId" to c.str("id"), "senderId" to me, "kind" to (attachments.firstOrNull()?.str("kind") ?: "text"),
            "body" to text, "attachments" to attachments, "replyToId" to replyToId, "reactions" to emptyList<Any>(),
            "editedAt" to null, "deletedAt" to null, "createdAt" to now,
        ))
        // Sending counts as reading the conversation up to here.
        store.chatConversations.update(c.str("id")!!) { conv ->
            conv.with("lastMessageAt" to now, "participants" to conv.objs("participants").map { p ->
                if (p.str("userId") == me) p.with("lastReadAt" to now) else p
            })
        }
        store.chatMessageJson(req.base, message).also {
            store.emit("chat:message-created", jsonOf("conversationId" to c.str("id"), "message" to it))
        }
    }

    api.post("chat/conversations/{id}/read") { req ->
        val me = req.staff().str("id")!!
        val c = conversationFor(req, req.param("id"))
        val now = store.now().toString()
        store.chatConversations.update(c.str("id")!!) { conv ->
            conv.with("participants" to conv.objs("participants").map { p -> if (p.str("userId") == me) p.with("lastReadAt" to now) else p })
        }
        store.emit("chat:conversation-updated", jsonOf("conversationId" to c.str("id"), "reason" to "read", "userId" to me, "at" to now))
        jsonOf("ok" to true)
    }

    // The existing 1:1 conversation with the user, or a new one.
    api.post("chat/conversations/direct") { req ->
        val me = req.staff().str("id")!!
        val other = req.json().need("userId")
        val user = store.users.need(other, "Uporabnik")
        if (user.str("role") == "customer" || user.str("status") != "active") throw HttpError(400, "S tem uporabnikom ni mogoče klepetati.")
        val existing = store.chatConversations.all().firstOrNull { it.str("kind") == "direct" && it.participantIds().toSet() == setOf(me, other) }
        val c = existing ?: store.chatConversations.add(jsonOf(
            "kind" to "direct", "title" to null, "createdByUserId" to me, "createdAt" to store.now().toString(), "lastMessageAt" to null,
            "participants" to listOf(me, other).distinct().map { jsonOf("userId" to it, "joinedAt" to store.now().toString(), "lastReadAt" to null, "leftAt" to null) },
        ))
        store.chatConversationJson(req.base, c, me)
    }

    api.post("chat/conversations") { req ->
        val me = req.staff().str("id")!!
        val body = req.json()
        if ((body.str("kind") ?: "group") != "group") throw HttpError(400, "Ustvariti je mogoče le skupinski pogovor.")
        val ids = (listOf(me) + body.arr("participantIds").mapNotNull { (it as? JsonPrimitive)?.content }).distinct()
        ids.forEach { store.users.need(it, "Uporabnik") }
        if (ids.size < 2) throw HttpError(400, "Izberite vsaj eno osebo.")
        val now = store.now().toString()
        val c = store.chatConversations.add(jsonOf(
            "kind" to "group", "title" to body.str("title")?.trim()?.ifEmpty { null }, "createdByUserId" to me, "createdAt" to now,
            "lastMessageAt" to null,
            "participants" to ids.map { jsonOf("userId" to it, "joinedAt" to now, "lastReadAt" to null, "leftAt" to null) },
        ))
        store.chatConversationJson(req.base, c, me)
    }

    api.get("chat/directory") { req ->
        val me = req.staff().str("id")
        store.users.all().filter { it.str("id") != me && it.str("status") == "active" && it.str("role") != "customer" }
            .map { jsonOf("id" to it.str("id"), "name" to it.str("name"), "email" to it.str("email"), "role" to it.str("role")) }
    }

    // Online: made an authenticated request in the last two minutes.
    api.get("chat/online") { req ->
        req.staff()
        val since = store.now().minus(Duration.ofMinutes(2))
        jsonOf("userIds" to store.lastSeen.filterValues { it.isAfter(since) }.keys.filter { store.users[it]?.str("role") != "customer" })
    }

    // Toggles the user's reaction with that emoji.
    api.post("chat/messages/{id}/reactions") { req ->
        val me = req.staff().str("id")!!
        val message = store.chatMessages.need(req.param("id"), "Sporočilo")
        conversationFor(req, message.str("conversationId")!!)
        val emoji = req.json().need("emoji")
        val reactions = message.objs("reactions")
        val mine = reactions.any { it.str("userId") == me && it.str("emoji") == emoji }
        val updated = store.chatMessages.update(message.str("id")!!) {
            it.with("reactions" to if (mine) reactions.filterNot { r -> r.str("userId") == me && r.str("emoji") == emoji }
            else reactions + jsonOf("emoji" to emoji, "userId" to me))
        }
        store.chatMessageJson(req.base, updated)
    }

    api.get("chat/files/{id}") { req ->
        req.staff()
        val id = req.param("id")
        val message = store.chatMessages.all().firstOrNull { m -> m.objs("attachments").any { it.str("id") == id } }
            ?: throw HttpError(404, "Datoteka ne obstaja.")
        conversationFor(req, message.str("conversationId")!!)
        val file = store.files[id] ?: throw HttpError(404, "Datoteka ne obstaja.")
        StubResponse.bytes(file.contentType, file.bytes)
    }
}
