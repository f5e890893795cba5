/*
 * Drives the app's AuthService against the in-process test backend through the container. It
 * checks that failed logins, rejected session restores and both kinds of sign-up leave the
 * expected user, stored session and error message. Each test runs the suspend calls in runBlocking
 * and then reads the service's state fields, which hold the outcome for every call except register
 * and registerCustomer.
 */
package uk.belrira.app.core.auth

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.testing.app
import uk.belrira.app.testing.container
import uk.belrira.app.core.contract.RegisterCustomerRequest
import uk.belrira.app.core.contract.RegisterRequest
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.str

@RunWith(AndroidJUnit4::class)
class AuthServiceTest {
    @get:Rule val backend = TestBackend()

    /**
     * A getter, so the service is taken from the container at each use instead of being fixed when
     * the test class is built.
     */
    private val auth get() = container.auth

    @Test
    fun loginFailuresLeaveNoSessionAndSayWhy() = runBlocking {
        // A wrong password gives the service's own message. A 403 answer is reported as "Strežnik
        // (403): " followed by the server's text, which the second login checks.
        auth.login("ana@belrira.test", "napacno")
        assertEquals("Napačna e-pošta ali geslo.", auth.errorMessage)
        auth.login("nejc@belrira.test", "nejc1234")
        assertEquals("Strežnik (403): Račun čaka na potrditev administratorja.", auth.errorMessage)
        assertNull(auth.user)
        assertFalse(auth.hasStoredSession)
        assertFalse(auth.isLoading)
    }

    @Test
    fun restoringWithoutATokenOrWithARejectedOneEndsSignedOut() = runBlocking {
        // With no stored tokens, the restore ends signed out and is not flagged as a failure.
        auth.restoreSession()
        assertNull(auth.user)
        assertFalse(auth.restoreFailed)

        auth.login("bor@belrira.test", "bor12345")
        // The refresh token is revoked and every access token is expired, so the restore below can
        // renew neither. It must end signed out, drop the stored session and still leave
        // restoreFailed false.
        synchronized(TestBackend.store) { TestBackend.store.revokeRefreshToken(container.tokens.refreshToken) }
        TestBackend.store.expireAccessTokens()
        app.onCreate() // a new process: the tokens are stored, the user isn't known
        container.auth.restoreSession()
        assertNull(container.auth.user)
        assertFalse(container.auth.restoreFailed)
        assertFalse(container.auth.hasStoredSession)
    }

    @Test
    fun signUpsWaitForApprovalOrSignTheCustomerIn() = runBlocking {
        val staff = "nov-${System.nanoTime()}@belrira.test"
        val message = auth.register(RegisterRequest(firstName = "Nov", lastName = "Sodelavec", name = "Nov Sodelavec", email = staff, password = "geslo1234"))
        assertEquals("Račun je ustvarjen in čaka na potrditev administratorja.", message)
        assertNull(auth.user)
        assertEquals("pending", synchronized(TestBackend.store) { TestBackend.store.users.all().first { it.str("email") == staff }.str("status") })

        // Registering the same e-mail a second time returns null instead of a message and leaves
        // the server's 409 text in errorMessage.
        assertNull(auth.register(RegisterRequest(firstName = "Nov", lastName = "Sodelavec", name = "Nov Sodelavec", email = staff, password = "geslo1234")))
        assertEquals("Strežnik (409): Uporabnik s tem e-poštnim naslovom že obstaja.", auth.errorMessage)

        val customer = "kupec-${System.nanoTime()}@belrira.test"
        // A customer sign-up returns true and signs the user in with a stored session, unlike the
        // staff sign-up above.
        assertTrue(auth.registerCustomer(RegisterCustomerRequest(name = "Nova Kupka", email = customer, password = "geslo1234", street = "Celovška cesta", houseNumber = "1", zipCode = "1000", city = "Ljubljana")))
        assertEquals("customer", auth.user?.role)
        assertTrue(auth.hasStoredSession)
    }
}
