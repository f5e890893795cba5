package uk.belrira.app.core.print

import android.graphics.Bitmap
import java.io.File

/**
 * Выбранное фото: файл, размер, миниатюра и число копий (по умолчанию 1).
 */
data class PickedPhoto(
    val id: String,
    val fileName: String,
    val file: File,
    val sizeBytes: Int,
    val thumbnail: Bitmap,
    val copies: Int = 1,
)
