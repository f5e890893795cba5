// Stand-in for the real backend (it can't be had here): assistant/* — conversations and messages are
// kept, but there is no language model behind the stand-in: an answer repeats the question, streamed
// over Socket.IO as a few assistant:message-delta events and a closing assistant:message-updated.
package uk.belrira.stubs

import kotlinx.serialization.json.JsonObject

internal fun assistantRoutes(api: Router, store: StubStore) {
    fun conversationFor(req: StubRequest): JsonObject {
        val c = store.assistantConversations.need(req.param("id"), "Pogovor")
        if (c.str("userId") != req.userId) throw HttpError(404, "Pogovor ne obstaja.")
        return c
    }

    fun conversationJson(c: JsonObject): JsonObject {
        val messages = store.assistantMessages.all().filter { it.str("conversationId") == c.str("id") }
        return c.without("userId").with("messageCount" to messages.size, "lastMessageAt" to messages.lastOrNull()?.str("createdAt"))
    }

    api.get("assistant/conversations") { req ->
        val me = req.admin().str("id")
        val status = req.query["status"]
        store.assistantConversations.all().filter { it.str("userId") == me && (status == null || it.str("status") == status) }
            .map { conversationJson(it) }.sortedByDescending { it.str("lastMessageAt") ?: it.str("createdAt") }
    }

    api.post("assistant/conversations") { req ->
        val me = req.admin().str("id")
        conversationJson(store.assistantConversations.add(jsonOf(
            "userId" to me, "title" to "", "status" to "open", "model" to "stand-in", "totalCostMicros" to 0,
            "createdAt" to store.now().toString(),
        )))
    }

    api.get("assistant/conversations/{id}/messages") { req ->
        req.admin()
        val c = conversationFor(req)
        store.assistantMessages.all().filter { it.str("conversationId") == c.str("id") }
    }

    api.post("assistant/conversations/{id}/messages") { req ->
        req.admin()
        val c = conversationFor(req)
        val text = req.json().need("text", "Sporočilo je prazno.").trim()
        val now = store.now().toString()
        val seq = store.assistantMessages.all().count { it.str("conversationId") == c.str("id") }
        val user = store.assistantMessages.add(jsonOf(
            "conversationId" to c.str("id"), "role" to "user", "text" to text, "blocks" to listOf(jsonOf("type" to "text", "text" to text)),
            "status" to "done", "seq" to seq, "createdAt" to now,
        ))
        val answer = store.assistantMessages.add(jsonOf(
            "conversationId" to c.str("id"), "role" to "assistant", "text" to "",
            "blocks" to emptyList<Any>(), "status" to "streaming", "error" to null, "seq" to seq + 1, "createdAt" to now,
        ))
        streamAnswer(store, answer, "Nadomestni strežnik nima pomočnika, zato le ponovi vprašanje: $text")
        if (c.str("title").isNullOrEmpty()) store.assistantConversations.update(c.str("id")!!) { it.with("title" to text.take(60)) }
        jsonOf("userMessageId" to user.str("id"), "assistantMessageId" to answer.str("id"))
    }

    // Stops an answer that is still being written; a finished one stays as it is.
    api.post("assistant/messages/{id}/cancel") { req ->
        val me = req.admin().str("id")
        val message = store.assistantMessages.need(req.param("id"), "Sporočilo")
        if (store.assistantConversations[message.str("conversationId")]?.str("userId") != me) throw HttpError(404, "Sporočilo ne obstaja.")
        val updated = if (message.str("status") == "streaming") {
            store.assistantMessages.update(message.str("id")!!) { it.with("status" to "cancelled") }
        } else message
        jsonOf("ok" to true, "message" to updated)
    }
}

/** After the send's response: the reply in three deltas, then the finished message (unless it was cancelled). */
private fun streamAnswer(store: StubStore, answer: JsonObject, reply: String) {
    val id = answer.str("id")!!
    val conversationId = answer.str("conversationId")
    val pieces = reply.chunked((reply.length + 2) / 3)
    Thread {
        Thread.sleep(300)
        synchronized(store) {
            if (store.assistantMessages[id]?.str("status") != "streaming") return@Thread
            pieces.forEachIndexed { i, piece ->
                store.emit("assistant:message-delta", jsonOf("conversationId" to conversationId, "messageId" to id, "seq" to i + 1, "text" to piece))
            }
            val done = store.assistantMessages.update(id) { it.with("text" to reply, "status" to "done") }
            store.emit("assistant:message-updated", jsonOf("conversationId" to conversationId, "message" to done))
        }
    }.apply { isDaemon = true }.start()
}
