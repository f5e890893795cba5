package uk.belrira.app.core.config

import java.net.URLEncoder
import uk.belrira.app.BuildConfig

/**
 * Base URLs and client header constants. The system properties belrira.apiBaseUrl and
 * belrira.wsBaseUrl, when set, replace BuildConfig's base URLs (tests point the app at a local
 * backend this way).
 */
object AppConfig {
    const val fallbackBaseUrl = "https://api.backend.example"

    private val apiBaseUrl: String =
        (System.getProperty("belrira.apiBaseUrl") ?: BuildConfig.API_BASE_URL).trimEnd('/').ifBlank { fallbackBaseUrl }

    private val wsBaseUrl: String =
        (System.getProperty("belrira.wsBaseUrl") ?: BuildConfig.WS_BASE_URL).trimEnd('/').ifBlank { apiBaseUrl }

    private val apiV1Base: String = "$apiBaseUrl/api/v1"

    const val clientHeader = "X-Belrira-Client"
    const val clientValue = "android"

    const val liveCardHighlightLocation = "Opatija"

    fun getApiBaseUrl(): String = apiBaseUrl

    fun getWsBaseUrl(): String = wsBaseUrl

    fun getApiV1Base(): String = apiV1Base

    // Query parameters are URL-encoded and appended as key=value pairs joined by '&'.
    fun apiV1Url(path: String, query: Map<String, String> = emptyMap()): String {
        val url = "$apiV1Base/${path.trimStart('/')}"
        if (query.isEmpty()) return url
        val qs = query.entries.joinToString("&") { (k, v) ->
            "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(v, "UTF-8")}"
        }
        return "$url?$qs"
    }
}
