// Stand-in for the real backend (it can't be had here): users/* — the tenant's accounts (admin only),
// approval, edits, deletion, password-reset mail and links, and the staff directory.
package uk.belrira.stubs

import java.time.Duration

internal fun userRoutes(api: Router, store: StubStore) {
    val roles = listOf("admin", "location_manager", "caretaker", "designer", "customer")
    val statuses = listOf("pending", "active", "rejected", "suspended")

    api.get("users") { req ->
        req.admin()
        store.users.all().map { store.userJson(it) }
    }

    api.get("users/directory") { req ->
        req.staff()
        store.users.all().filter { it.str("status") == "active" && it.str("role") != "customer" }
            .map { jsonOf("id" to it.str("id"), "name" to it.str("name"), "email" to it.str("email"), "role" to it.str("role")) }
    }

    api.patch("users/{id}") { req ->
        req.admin()
        val id = req.param("id")
        store.users.need(id, "Uporabnik")
        val body = req.json()
        body.str("role")?.let { if (it !in roles) throw HttpError(400, "Neznana vloga: $it") }
        body.str("status")?.let { if (it !in statuses) throw HttpError(400, "Neznano stanje: $it") }
        body.str("locationId")?.let { store.locations.need(it, "Lokacija") }
        val patch = body.filterKeys { it in setOf("name", "role", "status", "locationId", "phone") }
        val user = store.users.update(id) { it.merge(kotlinx.serialization.json.JsonObject(patch)) }
        if (user.str("status") != "active") store.revokeUser(id)
        store.userJson(user)
    }

    api.post("users/{id}/approve") { req ->
        req.admin()
        val id = req.param("id")
        store.users.need(id, "Uporabnik")
        val role = req.json().need("role", "Izberite vlogo.")
        if (role !in roles) throw HttpError(400, "Neznana vloga: $role")
        store.userJson(store.users.update(id) { it.with("role" to role, "status" to "active") })
    }

    api.delete("users/{id}") { req ->
        req.admin()
        val id = req.param("id")
        store.users.need(id, "Uporabnik")
        if (id == req.userId) throw HttpError(409, "Svojega računa ne morete izbrisati tukaj.")
        store.users.remove(id)
        store.passwords.remove(id)
        store.revokeUser(id)
        jsonOf("id" to id)
    }

    // No mail leaves the stand-in: the link is made as for password-reset-link and the address returned.
    api.post("users/{id}/send-password-reset") { req ->
        req.admin()
        val user = store.users.need(req.param("id"), "Uporabnik")
        store.resetTokens["reset-" + store.uuid()] = user.str("id")!! to store.now().plus(Duration.ofHours(24))
        jsonOf("ok" to true, "sentTo" to user.str("email"))
    }

    api.post("users/{id}/password-reset-link") { req ->
        req.admin()
        val user = store.users.need(req.param("id"), "Uporabnik")
        val token = "reset-" + store.uuid()
        val expires = store.now().plus(Duration.ofHours(24))
        store.resetTokens[token] = user.str("id")!! to expires
        jsonOf("ok" to true, "url" to "${req.base}/reset-password/$token", "expiresAt" to expires.toString(),
            "email" to user.str("email"), "name" to user.str("name"))
    }
}
