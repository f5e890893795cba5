/*
 * Drives the placement detail screen through MainActivity under Robolectric, with the rules
 * applied in order: TestBackend outermost, then the admin account, then the compose rule. Each
 * test seeds its own records, named with uniqueName, into TestBackend.store, opens the detail
 * through openPlacementDetail, and acts on the screen. It then checks both the shown texts and the
 * store's JSON records. Opening a file and picking one to upload are checked through the intents
 * that Robolectric's shadow activity records, and the picker is answered by feeding a result back
 * to it.
 */
package uk.belrira.app.ui.placements

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import uk.belrira.app.MainActivity
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str

/**
 * placement/{id}: status menu, cancel dialog, files (open, import), warnings and the team actions. Nothing here
 * navigates after a request, so the compose rule's own dispatcher and the default screen serve (the cancel dialog has a
 * text field, which Robolectric relayouts forever on the wide screen of the other classes).
 */
@RunWith(AndroidJUnit4::class)
class PlacementDetailTest {
    /**
     * Order 0 makes this the outermost rule, so the backend is up before the account rule and the
     * activity start.
     */
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter rather than a stored value, so each access reads TestBackend.store as it is at that
     * moment.
     */
    private val store get() = TestBackend.store

    /**
     * The overflow button is matched by its description and a click action together, so a node
     * that only carries the same description isn't picked.
     */
    private fun openMenu() = compose.waitForNode(hasContentDescription("Več") and hasClickAction()).performClick()

    @Test
    fun statusMenuAndCancelDialogChangeThePlacement() {
        val name = uniqueName("Stanje")
        // The id comes from the record that the store returns, so the later asserts read the same
        // record that the screen changed.
        val id = storePlacement(name).str("id")!!
        compose.openPlacementDetail(name)
        openMenu()
        compose.waitForText("Potrjeno").performClick()
        // Waiting for the snackbar means the status request has returned before the store is read
        // below.
        compose.waitForText("$name: potrjeno.")
        assertEquals("confirmed", store.placements[id]!!.str("status"))

        openMenu()
        // The menu item and the dialog's confirm button share this label, so the dialog's question
        // must be shown before the second tap is made.
        compose.waitForText("Odpovej postavitev").performClick()
        compose.waitForText("Odpovem postavitev $name?")
        // The reason field is matched by its label together with a set-text action, so plain text
        // with the same words isn't hit.
        compose.waitForNode(hasSetTextAction() and hasText("Razlog")).performTextInput("Dež")
        compose.waitForText("Odpovej postavitev").performClick()
        compose.waitForText("Postavitev je odpovedana.")
        compose.waitForText("Odpovedano")
        // Status and reason are asserted as one list, so a failure shows both values together.
        assertEquals(listOf("cancelled", "Dež"), listOf(store.placements[id]!!.str("status"), store.placements[id]!!.str("cancelReason")))
    }

    @Test
    fun filesOpenInAnotherAppAndAnImportUploadsOne() {
        val name = uniqueName("Datoteke")
        val id = storePlacement(name).str("id")!!
        // The saved content is eight bytes long, which matches the sizeBytes of 8 in the metadata
        // row below.
        val contract = store.saveFile("pogodba.pdf", "application/pdf", "%PDF-1.4".toByteArray())
        // The detail's file list reads these metadata rows, and fileId ties the row to the stored
        // file whose id the viewer link must end with.
        store.placementFiles.add(jsonOf("placementId" to id, "fileId" to contract.id, "fileName" to "pogodba.pdf",
            "contentType" to "application/pdf", "sizeBytes" to 8, "uploadedByName" to "Maja Novak", "createdAt" to "2026-01-02T08:00:00Z"))
        compose.openPlacementDetail(name)
        // The detail is a lazy list scrolled by item key, and scrolling to "files" brings the file
        // rows into the tree.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("files")
        compose.waitForText("pogodba.pdf").performClick()
        // Robolectric's shadow records started activities instead of launching them, so the test
        // reads the intents back from it.
        val activity = shadowOf(compose.activity)
        var view: Intent? = null
        compose.waitUntil(10_000) {
            // generateSequence drains the recorded intents until nextStartedActivity gives null
            // and keeps the first ACTION_VIEW one; waitUntil repeats the drain until that intent
            // appears or ten seconds pass.
            generateSequence { activity.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }?.let { view = it }
            view != null
        }
        // The data string is also the assertion message, so a mismatch prints the link that was
        // actually opened.
        assertTrue(view!!.dataString!!, view!!.dataString!!.endsWith("/files/${contract.id}"))

        // A real three-byte temp file stands for the document that the user picks; its generated
        // name is what the upload notice and the list must show.
        val picked = File.createTempFile("skica", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        compose.waitForText("Naloži datoteko").performClick()
        // The picker request is read straight after the tap, and its intent is used again when the
        // result is fed back.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        compose.waitForText("Datoteka ${picked.name} je naložena.")
        compose.waitForText(picked.name)
        // The store must hold a file row under this placement and the picked name, not just show
        // the name on screen.
        assertTrue(store.placementFiles.all().any { it.str("placementId") == id && it.str("fileName") == picked.name })
    }

    @Test
    fun warningsShowTheBoxConflictAndTeamActionsOpenTheDay() {
        val location = uniqueName("Vrhnika")
        val locationId = storeLocation(location)
        // Takes the seeded box with serial 1004.9; both placements get it so that their dates
        // clash on one box.
        val spareBox = store.boxes.all().first { it.str("serialNumber") == "1004.9" }.str("id")
        val from = PlacementDay.addDays(PlacementDay.today(), 60)
        val name = uniqueName("Poletni sejem")
        val other = uniqueName("Jesenski sejem")
        // Shares of 70 and 40 percent sum to 110, above 100, which must raise the shares warning.
        storePlacement(name, from, extra = mapOf("locationId" to locationId, "boxId" to spareBox, "status" to "confirmed",
            "shares" to listOf(jsonOf("kind" to "other", "name" to "A", "percent" to 70.0), jsonOf("kind" to "other", "name" to "B", "percent" to 40.0))))
        // The other placement operates from five days later for the default 30 days, so its dates
        // overlap this one's and the shared box makes the conflict.
        storePlacement(other, PlacementDay.addDays(from, 5), extra = mapOf("boxId" to spareBox))
        compose.openPlacementDetail(name)
        compose.waitForText("OPOZORILA")
        compose.waitForText("Box je hkrati na »$other«", substring = true)
        compose.waitForText("Deleži skupaj presegajo 100 %.")

        // The team section lies further down the lazy list, so it is scrolled to by its key.
        compose.onNode(hasScrollToKeyAction()).performScrollToKey("teams")
        compose.waitForText("Določi ekipo za postavitev").performClick()
        // storePlacement sets setup to start three days before operating, so the team action must
        // open the day of setupFrom.
        val setupFrom = PlacementDay.addDays(from, -3)
        compose.waitForText("Dotik označi ekipo", substring = true)
        compose.waitForText("${PlacementDay.weekdayName(setupFrom)} ${PlacementDay.format(setupFrom)}")
    }
}
