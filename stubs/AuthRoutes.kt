// Stand-in for the real backend (it can't be had here): auth/* — login with password check, bearer
// access tokens with an expiry, refresh-token rotation, logout, sign-up and account deletion.
package uk.belrira.stubs

import kotlinx.serialization.json.JsonObject

internal fun authRoutes(api: Router, store: StubStore) {
    fun session(user: JsonObject): JsonObject {
        val (access, refresh) = store.issueTokens(user.str("id")!!)
        return jsonOf("accessToken" to access, "refreshToken" to refresh, "user" to store.userJson(user))
    }

    fun emailTaken(email: String) = store.users.all().any { it.str("email").equals(email, ignoreCase = true) }

    fun checkPassword(password: String) {
        if (password.length < 8) throw HttpError(400, "Geslo mora imeti vsaj 8 znakov.")
    }

    api.post("auth/login") { req ->
        val body = req.json()
        val email = body.str("email").orEmpty().trim()
        val user = store.users.all().firstOrNull { it.str("email").equals(email, ignoreCase = true) }
        if (user == null || store.passwords[user.str("id")] != body.str("password")) {
            throw HttpError(401, "Napačna e-pošta ali geslo.")
        }
        when (user.str("status")) {
            "active" -> session(user)
            "pending" -> throw HttpError(403, "Račun čaka na potrditev administratorja.")
            else -> throw HttpError(403, "Račun ni aktiven.")
        }
    }

    api.post("auth/refresh") { req ->
        val (userId, tokens) = store.rotateRefreshToken(req.json().str("refreshToken").orEmpty())
            ?: throw HttpError(401, "Osvežitveni žeton ni veljaven.")
        jsonOf("accessToken" to tokens.first, "refreshToken" to tokens.second, "user" to store.userJson(store.users[userId]!!))
    }

    api.post("auth/logout") { req ->
        store.revokeRefreshToken(req.json().str("refreshToken"))
        store.revokeAccessToken(req.headers.getFirst("Authorization")?.removePrefix("Bearer ")?.trim())
        jsonOf("ok" to true)
    }

    api.get("auth/me") { req -> store.userJson(req.user) }

    api.delete("auth/me") { req ->
        val id = req.userId
        store.revokeUser(id)
        store.users.remove(id)
        store.passwords.remove(id)
        jsonOf("ok" to true)
    }

    api.get("auth/register-locations") { _ ->
        store.locations.all().filter { it.bool("isActive") == true }.map { jsonOf("id" to it.str("id"), "name" to it.str("name")) }
    }

    // Staff sign-up: the account waits for an admin to approve it (users/{id}/approve).
    api.post("auth/register") { req ->
        val body = req.json()
        val email = body.need("email", "Vpišite e-poštni naslov.").trim()
        val password = body.need("password", "Vpišite geslo.")
        checkPassword(password)
        if (emailTaken(email)) throw HttpError(409, "Uporabnik s tem e-poštnim naslovom že obstaja.")
        val name = body.str("name")?.takeIf { it.isNotBlank() }
            ?: listOfNotNull(body.str("firstName"), body.str("lastName")).joinToString(" ").trim().ifEmpty { email }
        val locationId = body.str("preferredSetLocationId")?.takeIf { store.locations[it] != null }
        val user = store.users.add(jsonOf(
            "email" to email, "name" to name, "role" to "location_manager", "status" to "pending",
            "createdAt" to store.now().toString(), "phone" to body.str("phone"), "locationId" to locationId,
            "street" to body.str("street"), "houseNumber" to body.str("houseNumber"), "zipCode" to body.str("zipCode"),
            "city" to body.str("city"), "country" to body.str("country"),
        ))
        store.passwords[user.str("id")!!] = password
        jsonOf("ok" to true, "message" to "Račun je ustvarjen in čaka na potrditev administratorja.")
    }

    // Print customer sign-up: active at once, answered with a session like a login.
    api.post("auth/register-customer") { req ->
        val body = req.json()
        val email = body.need("email", "Vpišite e-poštni naslov.").trim()
        val password = body.need("password", "Vpišite geslo.")
        checkPassword(password)
        if (emailTaken(email)) throw HttpError(409, "Uporabnik s tem e-poštnim naslovom že obstaja.")
        val user = store.users.add(jsonOf(
            "email" to email, "name" to body.need("name", "Vpišite ime."), "role" to "customer", "status" to "active",
            "createdAt" to store.now().toString(), "phone" to body.str("phone"), "locationId" to null,
            "street" to body.str("street"), "houseNumber" to body.str("houseNumber"), "zipCode" to body.str("zipCode"),
            "city" to body.str("city"), "country" to body.str("country"),
        ))
        store.passwords[user.str("id")!!] = password
        session(user)
    }
}
