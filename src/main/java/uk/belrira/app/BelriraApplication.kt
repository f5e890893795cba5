/*
 * Builds the app container at process start, creates notification channels and schedules periodic
 * live card refresh only when an access token is already stored. It also acts as Coil's
 * ImageLoaderFactory, supplying the loader with memory and disk caches.
 */
package uk.belrira.app

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import java.io.File
import uk.belrira.app.core.alerts.LiveCardManager
import uk.belrira.app.core.alerts.LiveCardRefreshWorker

class BelriraApplication : Application(), ImageLoaderFactory {

    /**
     * Assigned in onCreate before any activity runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Created first because the token check below reads the container's token store.
        container = AppContainer(this)
        // Ustvari notification kanale že zgodaj.
        LiveCardManager.ensureChannels(this)

        // Periodično osveževanje Live Card, če je uporabnik prijavljen
        // (access token v TokenStore).
        if (container.tokens.accessToken != null) {
            // The check runs only at process start, so a token stored later does not schedule work
            // from here.
            LiveCardRefreshWorker.schedule(this)
        }
    }

    /**
     * Coil ImageLoader s 400 MB disk cache + 20% memory cache.
     *
     * `respectCacheHeaders(false)` pomeni, da Coil obravnava **vse** odgovore
     * kot cacheable.
     */
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .memoryCache {
                // Lets the memory cache use up to 20 percent of the memory Coil treats as
                // available to the app.
                MemoryCache.Builder(this)
                    .maxSizePercent(0.20)
                    .build()
            }
            .diskCache {
                // 400 * 1024 * 1024 gives a 419,430,400-byte limit, stored in an images folder
                // under cacheDir.
                DiskCache.Builder()
                    .directory(File(cacheDir, "images"))
                    .maxSizeBytes(400L * 1024L * 1024L)
                    .build()
            }
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .respectCacheHeaders(false)
            .crossfade(true)
            .build()
    }
}
