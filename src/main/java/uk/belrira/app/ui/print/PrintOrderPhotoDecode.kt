package uk.belrira.app.ui.print

import android.graphics.Bitmap

/**
 * Decodes the photo bytes scaled down to [maxSide].
 */
internal suspend fun decodeOrderPhoto(bytes: ByteArray, maxSide: Int): Bitmap? =
    decodeScaled(bytes, maxSide)
