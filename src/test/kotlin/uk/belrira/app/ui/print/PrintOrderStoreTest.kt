/*
 * Exercises PrintOrderStore without any UI, as the seeded customer against TestBackend. Each test
 * imports cached JPEGs, sets copies and address, and calls placeOrder, whose result is read from
 * store.phase (Idle, Failed or Done). The same store carries its photos, address and phase from
 * one call to the next, so a retry sees the earlier draft. Upload failures are produced by
 * deleting a cached photo file and restoring its bytes later.
 */
package uk.belrira.app.ui.print

import uk.belrira.app.testing.container
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.contract.PrintOrderStatus
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.print.PrintOrderStore.Phase
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.bool
import uk.belrira.stubs.int
import uk.belrira.stubs.objs
import uk.belrira.stubs.str

/** PrintOrderStore against the stand-in as the seeded customer: the order pipeline's phases, its errors and rules, photo import. */
@RunWith(AndroidJUnit4::class)
class PrintOrderStoreTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 2) val customer = Accounts.customer

    /**
     * JUnit makes a new test instance per test, so every test starts with an empty store.
     */
    private val store = PrintOrderStore(container.appContext, PrintOrdersService(container.api), container.router)

    private fun fillAddress() {
        // copy keeps the address fields not set here, such as the country.
        store.address = store.address.copy(name = "Eva Horvat", street = "Celovška cesta", houseNumber = "12", zipCode = "1000", city = "Ljubljana")
    }

    /** Two photos and an address, with the second photo's JPEG gone so that its upload fails; returns it and its bytes. */
    private suspend fun twoPhotosTheSecondUnreadable(): Pair<File, ByteArray> {
        store.importUris(photoUris(2))
        fillAddress()
        val second = store.photos[1].file
        // Reads the bytes before deleting, so the caller can restore the file with writeBytes.
        return (second to second.readBytes()).also { second.delete() }
    }

    @Test
    fun aFailedUploadKeepsTheDraftAndTheRetryUploadsOnlyWhatIsMissing() = runBlocking {
        val (second, bytes) = twoPhotosTheSecondUnreadable()
        val ordersBefore = TestBackend.store.printOrders.all().size

        // Creates a draft, uploads the first photo, and fails on the missing second one.
        store.placeOrder()
        assertTrue(store.phase is Phase.Failed)
        val draft = TestBackend.store.printOrders.all().last()
        assertEquals(ordersBefore + 1, TestBackend.store.printOrders.all().size)
        // The draft records which items reached the server: only the first.
        assertEquals(listOf("draft", "[true, false]"), listOf(draft.str("status"), draft.objs("items").map { it.bool("uploaded") }.toString()))

        second.writeBytes(bytes)
        // The retry reuses the draft, uploads only the missing item and submits.
        store.placeOrder()
        val done = (store.phase as Phase.Done).order
        assertEquals(listOf(draft.str("id"), PrintOrderStatus.RECEIVED), listOf(done.id, done.status))
        // Still one new order: the retry created no second draft.
        assertEquals(ordersBefore + 1, TestBackend.store.printOrders.all().size)
        // Submitted: the cached JPEGs are gone.
        assertFalse(second.exists())
    }

    @Test
    fun copiesChangedAfterAFailureOrderAnewWithTheNewCounts() = runBlocking {
        val (second, bytes) = twoPhotosTheSecondUnreadable()
        store.placeOrder()
        val draft = TestBackend.store.printOrders.all().last()

        second.writeBytes(bytes)
        // Changing copies after the failure makes the stored draft no longer match.
        store.setCopies(3, store.photos[0])
        store.placeOrder()
        val done = (store.phase as Phase.Done).order
        // A new order is created rather than the old draft being reused.
        assertNotEquals(draft.str("id"), done.id)
        assertEquals(listOf(3, 1), TestBackend.store.printOrders.all().single { it.str("id") == done.id }.objs("items").map { it.int("copies") })
    }

    @Test
    fun theStoreClampsCopiesNeedsPricingAndAnAddressAndShowsTheServersRefusal() = runBlocking {
        // With no photos, placeOrder does nothing and reports no error.
        store.placeOrder()
        assertTrue(store.phase is Phase.Idle)
        store.importUris(photoUris(1))
        val photo = store.photos.single()
        // Without pricing, copies are clamped to 1–20: 0 becomes 1 and 50 becomes 20.
        store.setCopies(0, photo)
        assertEquals(1, store.photos.single().copies)
        store.setCopies(50, photo)
        assertEquals(20, store.photos.single().copies)
        // Totals stay null until pricing is loaded.
        assertNull(store.totals)

        store.loadPricing()
        // Loaded pricing lowers the cap to 10.
        store.setCopies(50, photo)
        assertEquals(10, store.photos.single().copies)
        // 10 prints × 150 = 1500 cents, plus 390 cents shipping = 1890.
        assertEquals(listOf(10, 1500, 390, 1890), store.totals!!.let { listOf(it.printCount, it.printTotalCents, it.shippingCents, it.totalCents) })
        // Totals alone are not enough; a complete address is still needed.
        assertFalse(store.canOrder)

        // A street of "C" with no house number, postcode or city fails.
        store.address = store.address.copy(name = "Eva Horvat", street = "C")
        store.placeOrder()
        // The failure message ends with the refusal text shown to the user.
        assertTrue((store.phase as Phase.Failed).message.endsWith("Naslov za dostavo ni popoln."))
        store.dismissError()
        assertTrue(store.phase is Phase.Idle)

        fillAddress()
        assertTrue(store.canOrder)
        // reset clears photos and note, so ordering is blocked again.
        store.reset()
        assertEquals(listOf(0, ""), listOf(store.photos.size, store.note))
        assertFalse(store.canOrder)
    }

    @Test
    fun importShrinksLargePhotosTurnsThemUprightAndSkipsWhatCannotBeRead() = runBlocking {
        // Destructuring takes the only URI; the EXIF tag asks for a 90° turn.
        val (large) = photoUris(1, width = 3200, height = 2000)
        ExifInterface(large.path!!).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()) }.saveAttributes()
        // Points at a file that was never written, so reading it fails.
        val missing = Uri.fromFile(File(container.appContext.cacheDir, "izbrisana.jpg"))

        store.importUris(listOf(large, missing) + photoUris(1))
        // The unreadable URI is skipped without moving to Failed.
        assertTrue(store.phase is Phase.Idle)
        // Names are numbered over the imported photos only; the skipped one takes no number.
        assertEquals(listOf("slika-1.jpg", "slika-2.jpg"), store.photos.map { it.fileName })
        // Decoded at half size (1600 × 1000), turned upright, and the grid thumbnail's long edge is 360.
        assertEquals(listOf(225, 360), store.photos[0].thumbnail.let { listOf(it.width, it.height) })
        assertEquals(listOf(360, 240), store.photos[1].thumbnail.let { listOf(it.width, it.height) })
        // sizeBytes is the size of the cached file as written, not of the picked original.
        assertEquals(store.photos[0].file.length().toInt(), store.photos[0].sizeBytes)

        // The preview of an uploaded photo is decoded scaled down the same way.
        assertEquals(listOf(300, 200), decodeOrderPhoto(jpeg(1200, 800), 500)!!.let { listOf(it.width, it.height) })
    }
}
