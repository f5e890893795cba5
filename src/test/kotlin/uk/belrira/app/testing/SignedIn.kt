package uk.belrira.app.testing

import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Signs in through the app's own AuthService (POST auth/login on the stand-in backend, tokens into TokenStore) after
 * [TestBackend] and before the activity starts, so the app opens on that user's shell. Accounts: [Accounts].
 */
class SignedIn(private val email: String, private val password: String) : ExternalResource() {
    override fun before() {
        val auth = container.auth
        runBlocking { auth.login(email, password) }
        checkNotNull(auth.user) { "sign-in as $email failed: ${auth.errorMessage}" }
    }
}

/** The stand-in backend's seeded accounts (stubs/Seed.kt). */
object Accounts {
    val admin get() = SignedIn("admin@belrira.test", "admin123")
    val locationManager get() = SignedIn("ana@belrira.test", "ana12345")
    val caretaker get() = SignedIn("bor@belrira.test", "bor12345")
    val customer get() = SignedIn("kupec@belrira.test", "kupec123")
}
