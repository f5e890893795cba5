/*
 * Holds the tenant user list and the admin actions on it as Compose state, so a UI reading these
 * properties redraws when they change. `load` fetches the list through `DataCache` and sets
 * `isLoading` and `errorMessage`. Edit, approve and delete run through `perform`, which sets
 * `actionError` on failure and reloads the list on success. The password-reset calls return their
 * result directly and leave the list unchanged.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.api.ApiException
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.DeletedIdResponse
import uk.belrira.app.core.contract.EmptyBody
import uk.belrira.app.core.contract.PasswordResetLinkDTO
import uk.belrira.app.core.contract.PasswordResetSentDTO
import uk.belrira.app.core.contract.TenantUserDTO

/** Users & access: approval plus role/status editing for tenant accounts. Reads go through `DataCache`, mutations are plain network calls that refresh the list. */
class UsersService(private val api: ApiClient, private val cache: DataCache) {
    /**
     * Only the callback passed to `cache.load` assigns this, so it changes whenever the cache
     * hands back a list.
     */
    var users by mutableStateOf<List<TenantUserDTO>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)

    /** Last user-action failure. */
    var actionError by mutableStateOf<String?>(null)

    /**
     * Errors never leave this method: every exception becomes `errorMessage`, which makes it safe
     * to call after each mutation.
     */
    suspend fun load() {
        isLoading = true
        errorMessage = null
        try {
            // Cache key "users", the list serializer and the GET fetcher are passed together, so
            // `users` is filled through the callback, not from a return value.
            cache.load("users", ListSerializer(TenantUserDTO.serializer()), { users = it },
                { api.get<List<TenantUserDTO>>("users") })
        } catch (e: ApiException.Server) {
            // Only a 403 gets a fixed message; other server codes show the exception's own
            // message.
            errorMessage = if (e.code == 403) "Seznam uporabnikov je na voljo samo administratorjem." else e.message
        } catch (e: Exception) {
            errorMessage = e.message
        } finally {
            // Runs on success and failure alike, so the spinner never stays on.
            isLoading = false
        }
    }

    /** PATCH the user's attributes. Returns true on success (list refreshed). */
    suspend fun update(id: String, input: UpdateInput): Boolean = perform {
        // The body holds only the fields set in `input`; see `toJson`.
        api.patch<JsonObject, TenantUserDTO>("users/$id", input.toJson())
    }

    /** Approve a user with the chosen role. Returns true on success (list refreshed). */
    suspend fun approve(id: String, role: String): Boolean = perform {
        api.post<ApproveBody, TenantUserDTO>("users/$id/approve", ApproveBody(role))
    }

    /** Delete a user account. Returns true on success (list refreshed). */
    suspend fun remove(id: String): Boolean = perform {
        api.delete<DeletedIdResponse>("users/$id")
    }

    /** Ask the api to mail a password-reset link - returns the address it went to, or null on failure.
     *  The client doesn't send the address. */
    suspend fun sendPasswordReset(id: String): String? {
        actionError = null
        return try {
            // Only `sentTo` is kept from the response; the rest is dropped.
            api.post<EmptyBody, PasswordResetSentDTO>("users/$id/send-password-reset", EmptyBody()).sentTo
        } catch (e: Exception) {
            actionError = e.message; null
        }
    }

    /** Generate a password-reset link an admin can share; null on failure. */
    suspend fun createPasswordResetLink(id: String): PasswordResetLinkDTO? {
        actionError = null
        return try {
            api.post<EmptyBody, PasswordResetLinkDTO>("users/$id/password-reset-link", EmptyBody())
        } catch (e: Exception) {
            actionError = e.message; null
        }
    }

    /**
     * Returns true once `action` succeeds, even if the reload fails, because `load` catches its
     * own errors and reports them in `errorMessage`, not `actionError`.
     */
    private suspend fun perform(action: suspend () -> Unit): Boolean {
        actionError = null
        return try {
            action()
            // The list may be younger than the cache's dedupe window; the refresh request makes
            // this reload fetch anyway, so the change shows.
            cache.requestRefresh()
            load(); true
        } catch (e: Exception) {
            actionError = e.message; false
        }
    }

    /** Partial-user update body - `null`/false fields are omitted; `locationId` is a tri-state (leave / set / clear). */
    data class UpdateInput(
        val name: String? = null,
        val role: String? = null,
        val status: String? = null,
        /** tri-state follows: null = leave, non-null = set, `clearLocation` = clear. */
        val locationId: String? = null,
        val clearLocation: Boolean = false,
    ) {
        /**
         * Example: role = "admin", locationId = "x", clearLocation = true gives
         * {"role":"admin","locationId":null}, because `clearLocation` overrides `locationId`.
         */
        fun toJson(): JsonObject {
            val map = LinkedHashMap<String, JsonElement>()
            name?.let { map["name"] = JsonPrimitive(it) }
            role?.let { map["role"] = JsonPrimitive(it) }
            status?.let { map["status"] = JsonPrimitive(it) }
            if (clearLocation) map["locationId"] = JsonNull
            else locationId?.let { map["locationId"] = JsonPrimitive(it) }
            return JsonObject(map)
        }
    }

    /**
     * Serialized as {"role": role} for the approve endpoint.
     */
    @Serializable private data class ApproveBody(val role: String)

    companion object {
        val roles = listOf("admin", "location_manager", "caretaker", "designer", "customer")
        val statuses = listOf("pending", "active", "rejected", "suspended")
        /**
         * Leaves out "admin" and "customer", so approval can only grant these three of the five
         * `roles`.
         */
        val approvableRoles = listOf("location_manager", "caretaker", "designer")
    }
}
