/*
 * Chooses image URLs and cache keys for recent booth photos, decides when a presigned link has
 * expired, and asks the shared data cache for new links at most once per debounce window. url and
 * cacheKey must agree: the thumbnail variant falls back to the full URL and then also to the full
 * key, so both variants share one cache entry when no thumbnail exists.
 */
package uk.belrira.app.core.ui

import android.net.Uri
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO

object BoothPhotoLinks {

    private const val REFRESH_DEBOUNCE_MS = 45_000L
    /**
     * Shared by all callers for the life of the process; the starting zero lets the first request
     * through.
     */
    private var lastRefreshRequest = 0L

    fun url(photo: LocationRecentBoothPhotoDTO, variant: BoothPhotoVariant): String {
        return when (variant) {
            BoothPhotoVariant.THUMBNAIL -> photo.thumbUrl?.takeIf { it.isNotEmpty() } ?: photo.url
            BoothPhotoVariant.FULL -> photo.url
        }
    }

    fun cacheKey(photo: LocationRecentBoothPhotoDTO, variant: BoothPhotoVariant): String {
        return when (variant) {
            BoothPhotoVariant.THUMBNAIL -> {
                if (!photo.thumbUrl.isNullOrEmpty()) "${photo.key}@thumb" else photo.key
            }
            BoothPhotoVariant.FULL -> photo.key
        }
    }

    fun isExpired(url: String, nowMillis: Long = System.currentTimeMillis()): Boolean {
        // A URL that fails to parse, lacks either query parameter or has an unparsable value
        // counts as not expired.
        val uri = try {
            Uri.parse(url)
        } catch (_: Throwable) {
            null
        } ?: return false
        val amzDate = uri.getQueryParameter("X-Amz-Date") ?: return false
        val expiresValue = uri.getQueryParameter("X-Amz-Expires") ?: return false
        val expiresSeconds = expiresValue.toLongOrNull() ?: return false
        val formatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'")
        val startMillis = try {
            LocalDateTime.parse(amzDate, formatter).toInstant(ZoneOffset.UTC).toEpochMilli()
        } catch (_: Throwable) {
            return false
        }
        val skewSeconds = 60L
        // Treats the link as expired a minute early; for example, an X-Amz-Expires of 900 gives an
        // expiry 840 seconds after X-Amz-Date.
        val expiryMillis = startMillis + (expiresSeconds - skewSeconds) * 1000L
        return nowMillis >= expiryMillis
    }

    fun requestFreshLinks(cache: DataCache) {
        if (cache.activeLoads > 0) return
        val now = System.currentTimeMillis()
        if (now - lastRefreshRequest < REFRESH_DEBOUNCE_MS) return
        lastRefreshRequest = now
        cache.requestRefresh()
    }
}
