package uk.belrira.app.core

import uk.belrira.app.testing.container
import uk.belrira.app.testing.app
import kotlinx.coroutines.runBlocking
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str

/** A fresh active account of [role] on the stand-in backend, for tests that change or delete it; returns (id, email). */
internal fun newAccount(role: String, password: String = "geslo1234"): Pair<String, String> {
    val store = TestBackend.store
    val email = "test-${System.nanoTime()}@belrira.test"
    return synchronized(store) {
        val id = store.users.add(jsonOf("email" to email, "name" to "Test ${role}", "role" to role, "status" to "active",
            "createdAt" to store.now().toString(), "phone" to null, "locationId" to null)).str("id")!!
        store.passwords[id] = password
        id to email
    }
}

/** Signs in through the app's AuthService and starts the process anew (the tokens stay stored, the user isn't known yet). */
internal fun signInAndRestart(email: String, password: String = "geslo1234", between: () -> Unit = {}) {
    runBlocking { container.auth.login(email, password) }
    checkNotNull(container.auth.user) { container.auth.errorMessage.toString() }
    between()
    app.onCreate()
}
