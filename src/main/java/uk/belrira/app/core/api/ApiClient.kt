/*
 * Sends authenticated JSON, multipart and raw-byte requests to the versioned API, and turns every
 * outcome into either a decoded value or an ApiException. Each public entry point switches to the
 * IO dispatcher and remembers the access token it started with. It then calls a blocking perform
 * step, and on a 401 it runs refreshSession and makes one more attempt. The token lives in a
 * volatile field seeded from TokenStore. refreshSession writes the new token back under a mutex,
 * so requests that fail together share one refresh.
 */
package uk.belrira.app.core.api

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import uk.belrira.app.core.config.AppConfig
import uk.belrira.app.core.contract.RefreshBody
import uk.belrira.app.core.contract.RefreshResponse
import uk.belrira.app.core.storage.TokenStore

/** JSON/multipart HTTP client that refreshes the session once on a 401. */
class ApiClient(private val tokens: TokenStore) {
    /**
     * A lenient decoder shared by all responses and by encodeBody. Unknown keys are dropped, and
     * with coerceInputValues a null or unknown value for a non-nullable field that has a default
     * falls back to that default. With explicitNulls off, null properties are left out when
     * encoding.
     */
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
        isLenient = true
    }
    private val jsonMedia = "application/json".toMediaType()

    /**
     * The default client for JSON calls made by perform. Downloads and uploads use uploadClient
     * instead.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .writeTimeout(25, TimeUnit.SECONDS)
        .build()

    /** Separate client with longer timeouts for multipart uploads and downloads. */
    private val uploadClient = client.newBuilder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(300, TimeUnit.SECONDS)
        .build()

    /**
     * Volatile because request bodies run on IO-dispatcher threads while other threads may call
     * setAccessToken, so every reader sees the latest write. It is seeded from TokenStore once, at
     * construction.
     */
    @Volatile
    private var accessToken: String? = tokens.accessToken
    /**
     * Makes refreshes run one at a time, so several requests that get a 401 together trigger a
     * single call to auth/refresh.
     */
    private val refreshMutex = Mutex()

    /**
     * Changes only the in-memory token; TokenStore is left untouched.
     */
    fun setAccessToken(token: String?) {
        accessToken = token
    }

    fun currentAccessToken(): String? = accessToken

    /**
     * Every perform variant builds its address here, so AppConfig.apiV1Url decides the base and
     * how the query is encoded.
     */
    fun url(path: String, query: Map<String, String> = emptyMap()) = AppConfig.apiV1Url(path, query)

    /**
     * These reified wrappers resolve the serializer for T at the call site and all lead into
     * request. Passing retry=false lets a 401 escape as Unauthorized with no refresh attempt.
     */
    suspend inline fun <reified T> get(
        path: String, query: Map<String, String> = emptyMap(), retry: Boolean = true,
    ): T = request("GET", path, null, query, retry, serializer<T>())

    suspend inline fun <reified B, reified T> post(
        path: String, body: B, query: Map<String, String> = emptyMap(), retry: Boolean = true,
    ): T = request("POST", path, encodeBody(body), query, retry, serializer<T>())

    /**
     * Sends an empty JSON object as the body.
     */
    suspend inline fun <reified T> postEmpty(path: String, retry: Boolean = true): T =
        request("POST", path, JsonObject(emptyMap()), emptyMap(), retry, serializer<T>())

    suspend inline fun <reified B, reified T> patch(
        path: String, body: B, retry: Boolean = true,
    ): T = request("PATCH", path, encodeBody(body), emptyMap(), retry, serializer<T>())

    suspend inline fun <reified B, reified T> put(
        path: String, body: B, retry: Boolean = true,
    ): T = request("PUT", path, encodeBody(body), emptyMap(), retry, serializer<T>())

    /**
     * A null body sends a DELETE with no payload.
     */
    suspend inline fun <reified T> delete(
        path: String, body: JsonElement? = null, retry: Boolean = true,
    ): T = request("DELETE", path, body, emptyMap(), retry, serializer<T>())

    /**
     * A JsonElement passes through unchanged, so callers can send hand-built JSON; any other value
     * is encoded with the shared json settings.
     */
    inline fun <reified B> encodeBody(body: B): JsonElement =
        if (body is JsonElement) body else json.encodeToJsonElement(serializer<B>(), body)

    suspend inline fun <reified T> upload(
        path: String,
        fields: Map<String, String> = emptyMap(),
        files: List<UploadFile> = emptyList(),
    ): T = uploadTyped(path, fields, files, serializer<T>())

    suspend fun <T> request(
        method: String,
        path: String,
        body: JsonElement?,
        query: Map<String, String>,
        retryOnUnauthorized: Boolean,
        deserializer: DeserializationStrategy<T>,
    ): T = withContext(Dispatchers.IO) {
        // Captured before the first attempt, so refreshSession can tell whether another coroutine
        // has already replaced the token since this request was sent.
        val firstToken = accessToken
        try {
            perform(method, path, body, query, deserializer)
        } catch (error: ApiException.Unauthorized) {
            if (!retryOnUnauthorized) throw error
            // If the refresh itself fails, that exception reaches the caller and no retry happens.
            refreshSession(firstToken)
            // The second attempt reads the refreshed token. A second 401 is thrown straight to the
            // caller, because this call sits outside the try.
            perform(method, path, body, query, deserializer)
        }
    }

    private fun <T> perform(
        method: String,
        path: String,
        body: JsonElement?,
        query: Map<String, String>,
        deserializer: DeserializationStrategy<T>,
    ): T {
        val builder = Request.Builder()
            .url(url(path, query))
            .header("Content-Type", "application/json")
            .header("X-Belrira-Client", "android")
        // With no token, the request goes out without an Authorization header.
        accessToken?.let { builder.header("Authorization", "Bearer $it") }

        val payload = body?.let { json.encodeToString(JsonElement.serializer(), it) }
        // GET sends no body, and DELETE sends one only if given. Every other method always carries
        // a body, "{}" when none was given, because OkHttp rejects a null body for POST, PUT and
        // PATCH.
        when (method.uppercase()) {
            "GET" -> builder.get()
            "DELETE" -> if (payload != null) builder.delete(payload.toRequestBody(jsonMedia))
                        else builder.delete()
            else -> builder.method(method.uppercase(),
                (payload ?: "{}").toRequestBody(jsonMedia))
        }

        // The body is read completely inside use, so the response is closed before the status is
        // checked. A missing body becomes an empty string.
        val (data, code) = try {
            client.newCall(builder.build()).execute().use { res ->
                res.body?.string().orEmpty() to res.code
            }
        } catch (io: IOException) {
            // Wraps network failures so callers only ever need to catch ApiException.
            throw ApiException.Transport(io)
        }
        // The 401 check comes before the range check so that request can catch it and refresh. A
        // 403, for example, falls through to Server with its parsed message.
        if (code == 401) throw ApiException.Unauthorized()
        if (code !in 200..299) {
            throw ApiException.Server(code, errorMessage(data))
        }
        return decode(data, deserializer)
    }

    private fun <T> decode(data: String, deserializer: DeserializationStrategy<T>): T =
        try {
            // A blank body, such as a 204, decodes as an empty object. This works when every field
            // of T has a default; otherwise it ends in Decoding.
            json.decodeFromString(deserializer, data.ifBlank { "{}" })
        } catch (error: Exception) {
            throw ApiException.Decoding(error)
        }

    /**
     * For {"message":"Bad"} this returns Bad, and for {"message":["a","b"]} it returns "a; b". A
     * JSON body without a usable message gives back the raw text.
     */
    private fun errorMessage(data: String): String {
        if (data.isBlank()) return "Neznana napaka"
        return try {
            val obj = json.parseToJsonElement(data) as? JsonObject
            when (val m = obj?.get("message")) {
                is JsonNull -> data
                is JsonPrimitive -> m.content
                is JsonArray -> m.joinToString("; ") {
                    if (it is JsonPrimitive) it.content else it.toString()
                }
                else -> data
            }
        } catch (_: Throwable) {
            // A body that is not JSON at all, such as an HTML error page, is returned as it is.
            data
        }
    }

    /** Raw bytes (downloads). */
    suspend fun bytes(path: String): ByteArray = withContext(Dispatchers.IO) {
        // Unlike request there is no retry flag, so downloads always get one refresh-and-retry.
        val first = accessToken
        try {
            performBytes(path)
        } catch (error: ApiException.Unauthorized) {
            refreshSession(first)
            performBytes(path)
        }
    }

    private fun performBytes(path: String): ByteArray {
        // No Content-Type is set because this is a bodiless GET. It runs on uploadClient for its
        // longer read timeout.
        val b = Request.Builder().url(url(path)).header("X-Belrira-Client", "android")
        accessToken?.let { b.header("Authorization", "Bearer $it") }
        return try {
            uploadClient.newCall(b.build()).execute().use { res ->
                if (res.code == 401) throw ApiException.Unauthorized()
                if (res.code !in 200..299) throw ApiException.Server(res.code, "Prenos ni uspel")
                // A missing body gives an empty array rather than an error.
                res.body?.bytes() ?: ByteArray(0)
            }
        } catch (io: IOException) {
            throw ApiException.Transport(io)
        }
    }

    suspend fun <T> uploadTyped(
        path: String,
        fields: Map<String, String>,
        files: List<UploadFile>,
        deserializer: DeserializationStrategy<T>,
    ): T = withContext(Dispatchers.IO) {
        val first = accessToken
        try {
            performUpload(path, fields, files, deserializer)
        } catch (error: ApiException.Unauthorized) {
            refreshSession(first)
            performUpload(path, fields, files, deserializer)
        }
    }

    private fun <T> performUpload(
        path: String,
        fields: Map<String, String>,
        files: List<UploadFile>,
        deserializer: DeserializationStrategy<T>,
    ): T {
        // Text fields go in before file parts, each in its original map or list order.
        val multipart = MultipartBody.Builder().setType(MultipartBody.FORM)
        fields.forEach { (key, value) -> multipart.addFormDataPart(key, value) }
        files.forEach { file ->
            multipart.addFormDataPart(
                file.field, file.fileName,
                file.bytes.toRequestBody(file.mimeType.toMediaType()),
            )
        }
        // No Content-Type is set here, because the multipart body supplies its own form-data type
        // and boundary.
        val builder = Request.Builder()
            .url(url(path))
            .header("X-Belrira-Client", "android")
            .post(multipart.build())
        accessToken?.let { builder.header("Authorization", "Bearer $it") }
        val (data, code) = try {
            uploadClient.newCall(builder.build()).execute().use { res ->
                res.body?.string().orEmpty() to res.code
            }
        } catch (io: IOException) {
            throw ApiException.Transport(io)
        }
        if (code == 401) throw ApiException.Unauthorized()
        if (code !in 200..299) throw ApiException.Server(code, errorMessage(data))
        return decode(data, deserializer)
    }

    private suspend fun refreshSession(previous: String?) {
        refreshMutex.withLock {
            val current = accessToken
            // Example: request A sent token t1 and got a 401. Meanwhile B refreshed to t2 while A
            // waited for the lock. A now sees t2, which differs from t1, so it returns and retries
            // with t2 without calling auth/refresh again. When current is null, the refresh always
            // goes ahead.
            if (current != null && current != previous) return  // already refreshed
            // With no refresh token stored, this fails as Unauthorized, the same signal as a
            // rejected session.
            val refreshToken = tokens.refreshToken ?: throw ApiException.Unauthorized()
            val body = RefreshBody(refreshToken)
            // perform() never retries, so a rejected refresh cannot recurse.
            val response: RefreshResponse = perform(
                "POST", "auth/refresh",
                json.encodeToJsonElement(RefreshBody.serializer(), body),
                emptyMap(), RefreshResponse.serializer(),
            )
            // The refresh token is replaced only when the response includes one; otherwise the
            // stored one is kept.
            tokens.accessToken = response.accessToken
            response.refreshToken?.let { tokens.refreshToken = it }
            // Set last, while still holding the lock, because coroutines waiting on the mutex
            // compare this value with the token they started with.
            accessToken = response.accessToken
        }
    }

    companion object {
        /**
         * Uses the server-supplied text of a Server error first, then the throwable's own message,
         * then a fixed fallback.
         */
        fun message(error: Throwable): String =
            (error as? ApiException.Server)?.serverMessage ?: error.message ?: "Napaka"
    }
}
