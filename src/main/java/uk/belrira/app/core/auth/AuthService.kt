/*
 * Manages the signed-in user's session: logging in, registering, restoring a saved session at
 * startup, logging out and deleting the account. Every path that produces a session goes through
 * applySession. It writes the tokens to TokenStore, gives the access token to ApiClient and scopes
 * DataCache to the user's id. Every path that ends a session goes through discardStoredSession,
 * which clears the same stores. The observable fields are Compose state, so UI reading them
 * recomposes when an operation changes them.
 */
package uk.belrira.app.core.auth

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.api.ApiException
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.AuthUser
import uk.belrira.app.core.contract.LoginBody
import uk.belrira.app.core.contract.LoginResponse
import uk.belrira.app.core.contract.RefreshBody
import uk.belrira.app.core.contract.RegisterCustomerRequest
import uk.belrira.app.core.contract.RegisterLocationOption
import uk.belrira.app.core.contract.RegisterRequest
import uk.belrira.app.core.contract.RegisterResponse
import uk.belrira.app.core.storage.TokenStore

class AuthService(
    private val context: Context,
    private val api: ApiClient,
    private val tokens: TokenStore,
    private val cache: DataCache,
) {
    /**
     * Set only by restoreSession, applySession and discardStoredSession, so a non-null value
     * always comes from a successful backend response.
     */
    var user by mutableStateOf<AuthUser?>(null)
        private set
    /**
     * Shared by every operation, and each one sets it false when it finishes, so two overlapping
     * calls clear it as soon as the first one ends.
     */
    var isLoading by mutableStateOf(false)
        private set
    /**
     * True only after a restore that failed for a reason other than Unauthorized, while the tokens
     * stay stored; applySession and discardStoredSession reset it.
     */
    var restoreFailed by mutableStateOf(false)
        private set
    var isRestoring by mutableStateOf(false)
        private set
    /**
     * The setter is public, unlike the others, so callers can clear or replace the message
     * directly.
     */
    var errorMessage by mutableStateOf<String?>(null)

    val isLoggedIn: Boolean get() = user != null
    /** Whether the signed-in user leads the organisation, i.e. holds the admin role. */
    val isDirectorOrGeneral: Boolean get() = user?.role == "admin"
    /**
     * Reads the token store rather than user, so it can be true while user is null, for example
     * before or after a restore that could not reach the backend.
     */
    val hasStoredSession: Boolean get() = tokens.accessToken != null

    /**
     * Restore a session from a stored access token via `GET auth/me`.
     *
     * The stored token is always re-validated. An explicit rejection discards the stored
     * session; any other failure keeps it and sets [restoreFailed] so the caller can offer
     * a retry instead of treating the user as logged out.
     */
    suspend fun restoreSession(): Unit {
        // With no token there is nothing to validate: user and isLoading are left as they are, and
        // only the retry flag is cleared.
        if (tokens.accessToken == null) {
            restoreFailed = false
            return
        }

        isLoading = true
        isRestoring = true
        restoreFailed = false

        try {
            val me: AuthUser = api.request(
                method = "GET",
                path = "auth/me",
                body = null,
                query = emptyMap(),
                retryOnUnauthorized = true,
                deserializer = AuthUser.serializer(),
            )
            user = me
            errorMessage = null
            // Scoping the cache to the confirmed user id keeps cached rows per account.
            cache.configure(me.id)
        } catch (e: ApiException.Unauthorized) {
            // Backend explicitly rejected the token → the stored session is dead.
            discardStoredSession()
        } catch (e: Exception) {
            // Could not confirm the session (transport/timeouts/backend errors). Keep the
            // stored session and expose the failure so the user can retry.
            user = null
            // The exception message may be null, which leaves errorMessage null even though
            // restoreFailed is true.
            errorMessage = e.message
            restoreFailed = true
        } finally {
            isLoading = false
            isRestoring = false
        }
    }

    /**
     * Does not touch DataCache; logout and deleteAccount clear the cache themselves, while the
     * Unauthorized path in restoreSession does not.
     */
    fun discardStoredSession() {
        tokens.clearSession()
        api.setAccessToken(null)
        user = null
        restoreFailed = false
        errorMessage = null
    }

    /** Fetch registration location options used by the sign-up form (public endpoint). */
    suspend fun loadRegisterLocations(): List<RegisterLocationOption> =
        runCatching {
            // runCatching turns any failure into an empty list and records it in errorMessage (a
            // cancelled load, when the form is left, is not an error), so the caller can tell a
            // network error from a list with no options.
            api.request(
                "GET",
                "auth/register-locations",
                null,
                emptyMap(),
                false,
                ListSerializer(RegisterLocationOption.serializer()),
            )
        }.onFailure { if (it !is CancellationException) errorMessage = it.message }.getOrDefault(emptyList())

    /**
     * Register a new locations-panel account. Returns the backend's message on success
     * (or a default pending-approval message), or `null` (with `errorMessage` set) on
     * failure.
     */
    suspend fun register(request: RegisterRequest): String? {
        errorMessage = null
        isLoading = true
        try {
            // Encoding with the client's own Json instance keeps the request body consistent with
            // how the client serializes elsewhere.
            val body = api.json.encodeToJsonElement(RegisterRequest.serializer(), request)
            val response: RegisterResponse = api.request(
                "POST",
                "auth/register",
                body,
                emptyMap(),
                false,
                RegisterResponse.serializer(),
            )
            // A missing message in the response falls back to this fixed text, so a successful
            // registration never returns null.
            return response.message ?: "Račun je ustvarjen in čaka na potrditev administratorja."
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            isLoading = false
        }
        // Reached only through the catch block, because success returns inside try; finally still
        // runs before either return.
        return null
    }

    /**
     * Register a new customer-portal account. Unlike [register], the backend returns a
     * session on success, so this stores the returned tokens and populates [user] exactly
     * like [login]. Returns `true` on success, `false` (with `errorMessage` set) on failure.
     */
    suspend fun registerCustomer(request: RegisterCustomerRequest): Boolean {
        errorMessage = null
        isLoading = true
        try {
            val body = api.json.encodeToJsonElement(RegisterCustomerRequest.serializer(), request)
            val response: LoginResponse = api.request(
                "POST",
                "auth/register-customer",
                body,
                emptyMap(),
                false,
                LoginResponse.serializer(),
            )
            applySession(response)
            return true
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            isLoading = false
        }
        return false
    }

    /**
     * Returns nothing; callers tell success from failure through user and errorMessage.
     */
    suspend fun login(email: String, password: String): Unit {
        errorMessage = null
        isLoading = true
        try {
            val response: LoginResponse = api.request(
                method = "POST",
                path = "auth/login",
                body = api.json.encodeToJsonElement(LoginBody.serializer(), LoginBody(email, password)),
                query = emptyMap(),
                retryOnUnauthorized = false,
                deserializer = LoginResponse.serializer(),
            )
            applySession(response)
            // A different account may open a different location; don't carry the
            // previous account's last-opened location id across login.
            context.getSharedPreferences("belrira_ui", Context.MODE_PRIVATE)
                .edit().remove("locations.lastOpenedId").apply()
        } catch (e: ApiException.Unauthorized) {
            // The more specific catch is listed first so rejected credentials get this fixed text
            // instead of the exception's message.
            errorMessage = "Napačna e-pošta ali geslo."
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            isLoading = false
        }
    }

    /**
     * The refresh token is replaced only when the response carries one. If a response has an
     * access token but a null refresh token, the refresh token stored earlier is kept.
     */
    private fun applySession(response: LoginResponse) {
        tokens.accessToken = response.accessToken
        response.refreshToken?.let { tokens.refreshToken = it }
        api.setAccessToken(response.accessToken)
        restoreFailed = false
        user = response.user
        cache.configure(response.user.id)
    }

    /**
     * Always ends with no local session, whether or not the backend call succeeds; if no refresh
     * token is stored, the backend is never contacted.
     */
    suspend fun logout(): Unit {
        isLoading = true
        try {
            // Drop the cache first so the next user never sees rows from the
            // previous session.
            cache.clearAll()

            // Best-effort server-side logout; ignore failures.
            tokens.refreshToken?.let { refreshToken ->
                runCatching {
                    // Sent without auth: the refresh token in the body identifies the session, and
                    // both the response and any exception are discarded.
                    api.request<JsonElement>(
                        method = "POST",
                        path = "auth/logout",
                        body = api.json.encodeToJsonElement(RefreshBody.serializer(), RefreshBody(refreshToken)),
                        query = emptyMap(),
                        retryOnUnauthorized = false,
                        deserializer = JsonElement.serializer(),
                    )
                }
            }

            discardStoredSession()
        } finally {
            isLoading = false
        }
    }

    /** Permanently deletes the account on the backend, then clears local state + cache.
     *  Returns `true` on success. On failure `errorMessage` is set and the session is kept,
     *  so the user can retry. */
    suspend fun deleteAccount(): Boolean {
        isLoading = true
        try {
            // The response body is ignored; only whether the call throws matters.
            api.request<JsonElement>(
                method = "DELETE",
                path = "auth/me",
                body = null,
                query = emptyMap(),
                retryOnUnauthorized = true,
                deserializer = JsonElement.serializer(),
            )
        } catch (e: Exception) {
            errorMessage = e.message
            // There is no finally here, so the loading flag must be reset on this early return as
            // well as on the success path.
            isLoading = false
            return false
        }

        // Local data is cleared only after the backend has confirmed the deletion, so a failed
        // call leaves the session and cache usable for a retry.
        cache.clearAll()
        discardStoredSession()
        isLoading = false
        return true
    }

    companion object {
        /**
         * Holds the same string as the preference key that login removes.
         */
        const val LAST_OPENED_LOCATION_KEY = "locations.lastOpenedId"
    }
}
