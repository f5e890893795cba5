/*
 * Keeps decoded chat bitmaps in memory keyed by file path, evicting least recently used ones.
 */
package uk.belrira.app.ui.chat

import android.graphics.Bitmap
import android.util.LruCache

// ---- Image cache (decoded bitmap LRU) ----

object ChatImageCache {
    // ~24 MB in-memory cache for decoded bitmaps, sized in KB
    private val lru = object : LruCache<String, Bitmap>(24 * 1024) {
        // A 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes, costing 3906 units; bitmaps under 1 KB
        // cost zero.
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }
    fun get(path: String): Bitmap? = lru.get(path)
    fun put(path: String, bitmap: Bitmap) { lru.put(path, bitmap) }
}
