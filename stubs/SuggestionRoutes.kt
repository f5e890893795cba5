// Stand-in for the real backend (it can't be had here): app-suggestions/* — staff ideas for the app,
// their status (changed by an admin) and comment threads.
package uk.belrira.stubs

import kotlinx.serialization.json.JsonObject

internal fun suggestionRoutes(api: Router, store: StubStore) {
    val statuses = listOf("open", "accepted", "in_progress", "done", "rejected")

    fun json(s: JsonObject, withComments: Boolean): JsonObject {
        val comments = store.suggestionComments.all().filter { it.str("suggestionId") == s.str("id") }
        val author = store.users[s.str("authorUserId")]
        return s.with(
            "tenantId" to store.tenantId,
            "authorName" to (author?.str("name") ?: "Nekdanji uporabnik"), "authorEmail" to author?.str("email"),
            "commentCount" to comments.size, "lastCommentAt" to comments.lastOrNull()?.str("createdAt"),
            "comments" to if (withComments) comments.map { c ->
                c.with("authorName" to (store.userName(c.str("authorUserId")) ?: "Nekdanji uporabnik"))
            } else null,
        )
    }

    // An admin sees everyone's suggestions; others see their own.
    fun visible(req: StubRequest, id: String): JsonObject {
        val s = store.suggestions.need(id, "Predlog")
        if (req.staff().str("role") != "admin" && s.str("authorUserId") != req.userId) throw HttpError(404, "Predlog ne obstaja.")
        return s
    }

    api.get("app-suggestions") { req ->
        val user = req.staff()
        store.suggestions.all().filter { user.str("role") == "admin" || it.str("authorUserId") == user.str("id") }
            .sortedByDescending { it.int("number") }.map { json(it, withComments = false) }
    }

    api.get("app-suggestions/{id}") { req -> json(visible(req, req.param("id")), withComments = true) }

    api.post("app-suggestions") { req ->
        val user = req.staff()
        val body = req.json()
        val now = store.now().toString()
        val s = store.suggestions.add(jsonOf(
            "number" to (store.suggestions.all().maxOfOrNull { it.int("number")!! } ?: 0) + 1,
            "authorUserId" to user.str("id"), "screen" to body.str("screen").orEmpty(),
            "title" to body.need("title", "Vpišite naslov."), "body" to body.str("body").orEmpty(),
            "status" to "open", "createdAt" to now, "updatedAt" to now, "doneAt" to null,
        ))
        json(s, withComments = true)
    }

    api.patch("app-suggestions/{id}") { req ->
        req.admin()
        val id = visible(req, req.param("id")).str("id")!!
        val status = req.json().need("status")
        if (status !in statuses) throw HttpError(400, "Neznano stanje: $status")
        val now = store.now().toString()
        json(store.suggestions.update(id) {
            it.with("status" to status, "updatedAt" to now, "doneAt" to if (status == "done") now else null)
        }, withComments = true)
    }

    api.post("app-suggestions/{id}/comments") { req ->
        val user = req.staff()
        val id = visible(req, req.param("id")).str("id")!!
        val now = store.now().toString()
        store.suggestionComments.add(jsonOf(
            "suggestionId" to id, "authorUserId" to user.str("id"), "fromAdmin" to (user.str("role") == "admin"),
            "body" to req.json().need("body", "Komentar je prazen.").trim(), "createdAt" to now,
        ))
        json(store.suggestions.update(id) { it.with("updatedAt" to now) }, withComments = true)
    }
}
