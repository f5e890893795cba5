/*
 * Keeps the photos, address and note for one print order as Compose state, and drives it from
 * import through upload and submission to optional card payment, reporting progress through phase.
 * Picked images are decoded, turned upright, shrunk and cached as JPEGs in a private temp
 * directory; placeOrder then creates or resumes a server order, uploads each cached file, submits
 * it and may hand off to pay. The draft field links a failed attempt to its retry. reset and a
 * successful submit delete the temp directory, and reset recreates it.
 */
package uk.belrira.app.core.print

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.contract.CreatePrintOrderItemRequest
import uk.belrira.app.core.contract.CreatePrintOrderRequest
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.contract.PrintOrderStatus
import uk.belrira.app.core.contract.PrintPricing
import uk.belrira.app.core.contract.PrintShippingAddress
import uk.belrira.app.core.push.DeepLinkRouter

/** Holds a print order being composed and runs its create → upload → submit pipeline.
 *  Progress lives in `phase`. */
class PrintOrderStore(
    private val context: Context,
    private val service: PrintOrdersService,
    private val router: DeepLinkRouter,
) {
    /** Steps of the order pipeline. */
    sealed class Phase {
        object Idle : Phase()
        /** Picked photos being decoded and cached: [done] of [total]. */
        data class Importing(val done: Int, val total: Int) : Phase()
        /**
         * Set only when a new order is created; a resumed draft goes straight to Uploading.
         */
        object Creating : Phase()
        data class Uploading(val done: Int, val total: Int) : Phase()
        object Submitting : Phase()
        /** Hosted Stripe Checkout in flight for [order]. */
        data class Paying(val order: PrintOrder) : Phase()
        data class Done(val order: PrintOrder) : Phase()
        /**
         * Also set when an exception carries no message, using a fixed fallback text.
         */
        data class Failed(val message: String) : Phase()
    }

    // Observable (Compose) state.
    var photos by mutableStateOf<List<PickedPhoto>>(emptyList())
    var address by mutableStateOf(
        PrintShippingAddress(name = "", street = "", houseNumber = "", zipCode = "", city = "", country = "SI")
    )
    var note by mutableStateOf("")
    /**
     * Only this class changes it; the UI reads it and calls dismissError to leave Failed.
     */
    var phase by mutableStateOf<Phase>(Phase.Idle)
        private set
    var pricing by mutableStateOf<PrintPricing?>(null)
        private set
    var pricingError by mutableStateOf<String?>(null)
        private set
    /** Outcome message of the most recent card payment attempt, or null. */
    var paymentNotice by mutableStateOf<String?>(null)

    /**
     * A random name gives each store instance its own folder under the app cache, so cleanup
     * removes only this order's files.
     */
    private val tempDir = File(context.cacheDir, "print-order-${UUID.randomUUID()}")
    /**
     * The last order created on the server. It is kept after a failure so a retry can resume
     * uploads, and cleared after a successful submit, a reset, or a change to photos or copies.
     */
    private var draft: PrintOrder? = null

    init { tempDir.mkdirs() }

    /**
     * Null until pricing has loaded, which also keeps canOrder false.
     */
    val totals get() = pricing?.totals(photos.map { it.copies })
    val printCount get() = photos.sumOf { it.copies }
    /**
     * Paying counts as busy, so a new order cannot start while a checkout is open.
     */
    val isBusy get() = phase is Phase.Importing || phase is Phase.Creating ||
        phase is Phase.Uploading || phase is Phase.Submitting || phase is Phase.Paying
    /** Whether the pricing endpoint enables card payment; false until pricing loads. */
    val cardPaymentEnabled: Boolean get() = pricing?.cardPaymentEnabled == true
    val canOrder get() = photos.isNotEmpty() && totals != null && addressComplete && !isBusy

    /** Minimal client-side check of the shipping address. */
    val addressComplete: Boolean
        get() = address.name.trim().length >= 2 &&
            address.street.trim().length >= 2 &&
            address.houseNumber.trim().isNotEmpty() &&
            address.zipCode.trim().length >= 3 &&
            address.city.trim().length >= 2

    // MARK: Pricing + photos

    suspend fun loadPricing() {
        // A failed load keeps the previous pricing and only records the error message, which may
        // itself be null.
        try {
            pricing = service.pricing()
            pricingError = null
        } catch (error: Exception) {
            pricingError = error.message
        }
    }

    /** Imports picks up to the per-order photo cap; each is decoded, rotated, downsampled
     *  and cached as a temp JPEG. */
    suspend fun importUris(uris: List<Uri>) {
        if (uris.isEmpty()) return
        // Without loaded pricing the cap falls back to 100. For example, a cap of 100 with 98
        // photos held leaves room for 2, so only the first 2 of 5 URIs are imported and the rest
        // are dropped.
        val cap = pricing?.maxPhotosPerOrder ?: 100
        val room = (cap - photos.size).coerceAtLeast(0)
        val accepted = uris.take(room)
        phase = Phase.Importing(0, accepted.size)
        accepted.forEachIndexed { index, uri ->
            importPhoto(uri, photos.size + 1)?.let { photos = photos + it }
            phase = Phase.Importing(index + 1, accepted.size)
        }
        // Reached only if no import throws. importPhoto swallows its own failures, so this
        // normally runs.
        phase = Phase.Idle
    }

    /**
     * Any failure in opening, decoding or writing is caught by runCatching and turns into null.
     */
    private suspend fun importPhoto(uri: Uri, index: Int): PickedPhoto? = withContext(Dispatchers.IO) {
        runCatching {
            val resolver = context.contentResolver
            // Bounds-only decode first, then a full pass sub-sampled to the max edge.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            // Halves resolution until the long edge is at most 3000, using integer division. An
            // 8000×6000 image gives 8000 > 3000 → 2, 4000 > 3000 → 4, 2000 → stop, so it decodes
            // at about 2000×1500.
            while (max(bounds.outWidth, bounds.outHeight) / sample > 3000) sample *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            val decoded = resolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, options)
            } ?: return@runCatching null

            // EXIF orientation baked into the pixels.
            val exif = resolver.openInputStream(uri)?.use { ExifInterface(it) }
            // A missing EXIF reader or tag counts as normal orientation. Mirrored and transposed
            // values also fall to 0f and are left unrotated.
            val rotation = when (exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
                ?: ExifInterface.ORIENTATION_NORMAL) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
            val upright = if (rotation != 0f) {
                val matrix = Matrix().apply { postRotate(rotation) }
                Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
            } else decoded

            val id = UUID.randomUUID().toString()
            val file = File(tempDir, "$id.jpg")
            FileOutputStream(file).use { out ->
                upright.compress(Bitmap.CompressFormat.JPEG, 92, out)
            }
            // Small grid-thumb copy.
            val longEdge = max(upright.width, upright.height)
            // Scales the long edge to 360: a 2000×1500 photo gives 0.18 and a 360×270 thumbnail.
            // Images already 360 or smaller reuse the full bitmap.
            val scale = 360f / longEdge
            val thumb = if (scale < 1f) Bitmap.createScaledBitmap(
                upright,
                (upright.width * scale).toInt().coerceAtLeast(1),
                (upright.height * scale).toInt().coerceAtLeast(1),
                true,
            ) else upright
            // copies is not passed here, so the PickedPhoto default applies.
            PickedPhoto(
                id = id,
                fileName = "slika-$index.jpg",
                file = file,
                sizeBytes = file.length().toInt(),
                thumbnail = thumb,
            )
        }.getOrNull()
    }

    /**
     * Matches by id and deletes the cached JPEG; a failed delete is ignored.
     */
    fun remove(photo: PickedPhoto) {
        photos = photos.filterNot { it.id == photo.id }
        draft = null
        runCatching { photo.file.delete() }
    }

    fun setCopies(copies: Int, photo: PickedPhoto) {
        // Clamps to 1 up to the pricing limit, or 20 without pricing. For example, 0 becomes 1 and
        // 50 becomes 20.
        val max = pricing?.maxCopiesPerPhoto ?: 20
        draft = null
        photos = photos.map {
            if (it.id == photo.id) it.copy(copies = copies.coerceIn(1, max)) else it
        }
    }

    // MARK: Order pipeline

    /** Save draft → upload every photo → submit. Resumes a prior draft on retry instead of
     *  creating duplicates. Errors land in `Phase.Failed`. */
    suspend fun placeOrder() {
        if (photos.isEmpty()) return
        try {
            val order: PrintOrder
            val existing = draft
            // A draft is resumed only while the server still reports it as DRAFT and the photo
            // count is unchanged. Otherwise a new order is created.
            if (existing != null && existing.status == PrintOrderStatus.DRAFT &&
                existing.items.size == photos.size
            ) {
                // Refetched so the uploaded flags reflect what the server already has.
                order = service.get(existing.id)
            } else {
                phase = Phase.Creating
                order = service.create(CreatePrintOrderRequest(
                    shipping = trimmedAddress(),
                    note = note.trim().takeIf { it.isNotEmpty() },
                    items = photos.map {
                        CreatePrintOrderItemRequest(
                            fileName = it.fileName,
                            copies = it.copies,
                            mimeType = "image/jpeg",
                            sizeBytes = it.sizeBytes,
                        )
                    },
                ))
                draft = order
            }

            // Starts from the items already on the server, so a retry after 3 of 5 uploads shows
            // 3/5 and sends only the remaining two.
            var done = order.items.count { it.uploaded }
            val targets = order.items.sortedBy { it.position }
            phase = Phase.Uploading(done, targets.size)
            for ((index, item) in targets.withIndex()) {
                if (item.uploaded) continue
                // Assumes the items, sorted by position, line up one-to-one with photos in list
                // order.
                val photo = photos[index]
                service.uploadPhoto(
                    orderId = order.id,
                    itemId = item.id,
                    fileName = photo.fileName,
                    mimeType = "image/jpeg",
                    bytes = withContext(Dispatchers.IO) { photo.file.readBytes() },
                )
                phase = Phase.Uploading(++done, targets.size)
            }

            phase = Phase.Submitting
            val submitted = service.submit(order.id)
            phase = Phase.Done(submitted)
            // The draft is cleared and files are deleted only after submit succeeds, so a failure
            // before this point can resume with the cached files intact.
            draft = null
            cleanupFiles()
            // Card payment opens only once the order is submitted and still unpaid.
            if (cardPaymentEnabled && submitted.paidAt == null) pay(submitted)
        } catch (error: Exception) {
            // Failure at any step, including a failed upload, keeps draft for the retry path
            // above.
            phase = Phase.Failed(error.message ?: "Oddaja ni uspela.")
        }
    }

    /** Opens hosted Stripe Checkout for [order], then refreshes the order from the backend;
     *  the result is reported through [paymentNotice]. */
    suspend fun pay(order: PrintOrder) {
        // Already-paid orders are never sent to checkout again.
        if (order.paidAt != null) return
        phase = Phase.Paying(order)
        paymentNotice = null
        try {
            val intent = service.checkout(order.id)
            val outcome = StripeCheckout.pay(context, intent.url, router)
            // If the refresh fails, the order passed in is reused, so the notice below falls back
            // to the pending text even for a PAID outcome.
            val fresh = runCatching { service.get(order.id) }.getOrDefault(order)
            paymentNotice = when (outcome) {
                // A PAID outcome counts as success only once the backend shows paidAt; otherwise
                // the pending text is shown.
                StripeCheckout.Outcome.PAID ->
                    if (fresh.paidAt != null) "Plačilo uspešno. Hvala!"
                    else "Plačilo je v obdelavi; stanje se osveži v Mojih naročilih."
                StripeCheckout.Outcome.PENDING ->
                    "Plačilo je v obdelavi; stanje se osveži v Mojih naročilih."
                StripeCheckout.Outcome.CANCELLED ->
                    "Plačilo ni bilo izvedeno. Naročilo lahko plačate pozneje v Mojih naročilih."
            }
            // Done carries the refreshed order so the UI can show its payment state.
            phase = Phase.Done(fresh)
        } catch (error: Exception) {
            paymentNotice = "Plačila ni bilo mogoče odpreti: ${error.message}"
            // Keep the confirmed order reviewable; only the payment leg failed.
            phase = Phase.Done(order)
        }
    }

    /** Clears the current order and releases its temp files. */
    fun reset() {
        // Deletes the whole temp directory along with its files.
        cleanupFiles()
        photos = emptyList()
        note = ""
        phase = Phase.Idle
        paymentNotice = null
        draft = null
        // Recreates the directory so later imports have a place to write their JPEGs.
        tempDir.mkdirs()
    }

    fun dismissError() {
        if (phase is Phase.Failed) phase = Phase.Idle
    }

    /**
     * The country is always written as "SI", whatever the address field holds.
     */
    private fun trimmedAddress() = PrintShippingAddress(
        name = address.name.trim(),
        street = address.street.trim(),
        houseNumber = address.houseNumber.trim(),
        zipCode = address.zipCode.trim(),
        city = address.city.trim(),
        country = "SI",
    )

    private fun cleanupFiles() {
        runCatching { tempDir.deleteRecursively() }
    }
}
