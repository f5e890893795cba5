/*
 * Acknowledges an issue by POSTing an empty JSON object to the issue's acknowledge path and
 * decoding the reply as OkResponse.
 */
package uk.belrira.app.core.api.services

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlinx.serialization.json.JsonObject
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.contract.OkResponse

/** Dejanja nad težavami. */
object IssuesApi {
    /** Potrdi težavo s ključem [key]. */
    @Throws(UnsupportedEncodingException::class)
    suspend fun acknowledge(api: ApiClient, key: String) {
        // Form-encodes the key so that characters such as '/' stay inside one path segment, and a
        // space becomes '%20'.
        val encoded = URLEncoder.encode(key, "UTF-8").replace("+", "%20")

        api.request(
            "POST",
            "issues/$encoded/acknowledge",
            JsonObject(emptyMap()),
            emptyMap(),
            true,
            OkResponse.serializer(),
        )
    }
}
