package uk.belrira.app.ui.print

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decodes the photo bytes scaled down to [maxSide].
 */
internal suspend fun decodeOrderPhoto(bytes: ByteArray, maxSide: Int): Bitmap? =
    decodeScaled(bytes, maxSide)

/**
 * Halves the decode size until the long edge is at most [maxSide]; null when the bytes are no
 * image.
 */
private suspend fun decodeScaled(bytes: ByteArray, maxSide: Int): Bitmap? = withContext(Dispatchers.Default) {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
    var sample = 1
    while (max(bounds.outWidth, bounds.outHeight) / sample > maxSide) sample *= 2
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
}
