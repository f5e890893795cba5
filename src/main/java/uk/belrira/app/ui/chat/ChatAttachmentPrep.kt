/*
 * Turns what the camera, the media picker and the document picker hand back into pending chat
 * attachments held in memory. Photos are scaled down to at most 2048 px on the long side, turned
 * upright from their EXIF orientation and stored as JPEG; videos, voice notes and documents keep
 * their bytes. Temporary files live in the cache directory the FileProvider shares.
 */
package uk.belrira.app.ui.chat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaDataSource
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.belrira.app.core.chat.ChatPendingAttachment

/** Priprava prilog za klepet. */
object ChatAttachmentPrep {
    /** Must match the provider declared in the manifest (res/xml/file_paths: cache-path "."). */
    private const val AUTHORITY = "uk.belrira.app.fileprovider"
    private const val MAX_PHOTO_SIDE = 2048
    private const val THUMB_SIDE = 256

    /** Subdirectory of cacheDir for camera targets, recordings and downloaded clips. */
    fun tempDir(context: Context): File = File(context.cacheDir, "chat").apply { mkdirs() }

    /** Time stamp for file names, for example 20240131_142501. */
    fun stamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

    /** A content:// URI another app (the camera) may write to or read from. */
    fun fileUri(context: Context, file: File): Uri = FileProvider.getUriForFile(context, AUTHORITY, file)

    /** The attachment kind the server uses: image, video, audio or file. */
    fun kind(mimeType: String): String = when {
        mimeType.startsWith("image/") -> "image"
        mimeType.startsWith("video/") -> "video"
        mimeType.startsWith("audio/") -> "audio"
        else -> "file"
    }

    /** A small preview for the pending strip; null for kinds without a picture. */
    suspend fun thumbnail(context: Context, attachment: ChatPendingAttachment): Bitmap? = withContext(Dispatchers.IO) {
        runCatching {
            when (kind(attachment.mimeType)) {
                "image" -> decodeScaled(attachment.bytes, THUMB_SIDE)
                "video" -> {
                    val retriever = MediaMetadataRetriever()
                    try {
                        retriever.setDataSource(BytesDataSource(attachment.bytes))
                        retriever.getFrameAtTime(0)?.let { frame -> scaleDown(frame, THUMB_SIDE) }
                    } finally {
                        runCatching { retriever.release() }
                    }
                }
                else -> null
            }
        }.getOrNull()
    }

    /** The photo the camera wrote into [file]; the file is deleted afterwards. */
    suspend fun fromCameraPhoto(file: File): ChatPendingAttachment? = withContext(Dispatchers.IO) {
        try {
            val bytes = runCatching { file.readBytes() }.getOrNull() ?: return@withContext null
            if (bytes.isEmpty()) return@withContext null
            val jpeg = preparePhoto(bytes) ?: return@withContext null
            ChatPendingAttachment(fileName = file.nameWithoutExtension + ".jpg", mimeType = "image/jpeg", bytes = jpeg)
        } finally {
            file.delete()
        }
    }

    /** The video the camera wrote into [file]; the file is deleted afterwards. */
    suspend fun fromMovieFile(file: File): ChatPendingAttachment? = withContext(Dispatchers.IO) {
        try {
            val bytes = runCatching { file.readBytes() }.getOrNull()
            if (bytes == null || bytes.isEmpty()) null
            else ChatPendingAttachment(fileName = file.name, mimeType = "video/mp4", bytes = bytes)
        } finally {
            file.delete()
        }
    }

    /** A photo or video chosen in the system media picker. */
    suspend fun fromVisualMedia(context: Context, uri: Uri): ChatPendingAttachment? = withContext(Dispatchers.IO) {
        runCatching {
            val mimeType = context.contentResolver.getType(uri) ?: "image/jpeg"
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@runCatching null
            if (bytes.isEmpty()) return@runCatching null
            if (kind(mimeType) == "image") {
                val jpeg = preparePhoto(bytes) ?: return@runCatching null
                val name = displayName(context, uri)?.substringBeforeLast('.') ?: "IMG_${stamp()}"
                ChatPendingAttachment(fileName = "$name.jpg", mimeType = "image/jpeg", bytes = jpeg)
            } else {
                val name = displayName(context, uri) ?: "VID_${stamp()}.mp4"
                ChatPendingAttachment(fileName = name, mimeType = mimeType, bytes = bytes)
            }
        }.getOrNull()
    }

    /** Any file chosen in the document picker, sent as it is. */
    suspend fun fromDocument(context: Context, uri: Uri): ChatPendingAttachment? = withContext(Dispatchers.IO) {
        runCatching {
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@runCatching null
            if (bytes.isEmpty()) return@runCatching null
            ChatPendingAttachment(
                fileName = displayName(context, uri) ?: "Datoteka_${stamp()}",
                mimeType = context.contentResolver.getType(uri) ?: "application/octet-stream",
                bytes = bytes,
            )
        }.getOrNull()
    }

    private fun displayName(context: Context, uri: Uri): String? =
        runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()?.takeIf { it.isNotBlank() }

    /** Scaled to [MAX_PHOTO_SIDE], turned upright and compressed as JPEG. */
    private fun preparePhoto(bytes: ByteArray): ByteArray? {
        val decoded = decodeScaled(bytes, MAX_PHOTO_SIDE) ?: return null
        val orientation = runCatching {
            ExifInterface(ByteArrayInputStream(bytes))
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
        val upright = if (degrees == 0f) decoded else
            Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, Matrix().apply { postRotate(degrees) }, true)
        val out = ByteArrayOutputStream()
        upright.compress(Bitmap.CompressFormat.JPEG, 85, out)
        return out.toByteArray()
    }

    /** Decodes with the largest power-of-two sample size that keeps the long side at least [maxSide]. */
    internal fun decodeScaled(bytes: ByteArray, maxSide: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        return scaleDown(bitmap, maxSide)
    }

    private fun scaleDown(bitmap: Bitmap, maxSide: Int): Bitmap {
        val longSide = maxOf(bitmap.width, bitmap.height)
        if (longSide <= maxSide) return bitmap
        val factor = maxSide.toFloat() / longSide
        return Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * factor).toInt().coerceAtLeast(1),
            (bitmap.height * factor).toInt().coerceAtLeast(1),
            true,
        )
    }

    /** Lets MediaMetadataRetriever read a video that is only in memory. */
    private class BytesDataSource(private val bytes: ByteArray) : MediaDataSource() {
        override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
            if (position >= bytes.size) return -1
            val count = minOf(size.toLong(), bytes.size - position).toInt()
            System.arraycopy(bytes, position.toInt(), buffer, offset, count)
            return count
        }

        override fun getSize(): Long = bytes.size.toLong()

        override fun close() {}
    }
}
