/*
 * Calls ApiClient directly as a signed-in customer to check how it maps answers to ApiException
 * subtypes and how it handles expired access tokens. failure runs a suspend call, asserts it threw
 * the expected subtype and returns it for further checks. The refresh tests expire or revoke
 * tokens in TestBackend.store and then compare the tokens held in container.tokens.
 */
package uk.belrira.app.core.api

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.testing.container
import uk.belrira.app.core.contract.AuthUser
import uk.belrira.app.core.contract.IssuesResponse
import uk.belrira.app.core.contract.OkResponse
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend

@RunWith(AndroidJUnit4::class)
class ApiClientTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val customer = Accounts.customer

    private val api get() = container.api

    private inline fun <reified E : Throwable> failure(noinline call: suspend () -> Any?): E {
        val error = runBlocking { runCatching { call() }.exceptionOrNull() }
        assertTrue("expected ${E::class.simpleName}, got $error", error is E)
        return error as E
    }

    @Test
    fun errorAnswersBecomeApiExceptionsWithTheServersMessage() {
        // A customer may not read issues, so the server answers 403; ApiClient.message gives the
        // server's text, and the exception message prefixes it with the status code.
        val forbidden = failure<ApiException.Server> { api.get<IssuesResponse>("issues") }
        assertEquals(403, forbidden.code)
        assertEquals("Za to nimate dovoljenja.", ApiClient.message(forbidden))
        assertEquals("Strežnik (403): Za to nimate dovoljenja.", forbidden.message)

        assertEquals(404, failure<ApiException.Server> { api.get<JsonElement>("ni-takega") }.code)
        // A body of another shape than the expected type.
        failure<ApiException.Decoding> { api.get<List<OkResponse>>("auth/me") }

        TestBackend.store.expireAccessTokens()
        val refreshToken = container.tokens.refreshToken
        // With retry = false the expired token fails at once as Unauthorized, and the refresh
        // token stays unchanged because no refresh is tried.
        failure<ApiException.Unauthorized> { api.get<AuthUser>("auth/me", retry = false) }
        assertEquals(refreshToken, container.tokens.refreshToken)
    }

    @Test
    fun requestsThatFailTogetherOnAnExpiredTokenAllGoThroughAfterTheRefresh() {
        val before = container.tokens.refreshToken
        TestBackend.store.expireAccessTokens()
        // Refresh tokens rotate, so a second refresh with the old one would be rejected and fail its request.
        val users = runBlocking { List(6) { async { api.get<AuthUser>("auth/me") } }.awaitAll() }
        assertTrue(users.all { it.email == "kupec@belrira.test" })
        assertNotEquals(before, container.tokens.refreshToken)
        assertEquals(container.tokens.accessToken, api.currentAccessToken())
    }

    @Test
    fun aRejectedRefreshEndsInUnauthorized() {
        // With the refresh token revoked, the refresh tried after the rejected request fails too,
        // so the call ends in Unauthorized.
        synchronized(TestBackend.store) { TestBackend.store.revokeRefreshToken(container.tokens.refreshToken) }
        TestBackend.store.expireAccessTokens()
        failure<ApiException.Unauthorized> { api.get<AuthUser>("auth/me") }
    }
}
