package uk.belrira.app.ui.home

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import kotlinx.serialization.json.jsonPrimitive
import uk.belrira.stubs.arr
import uk.belrira.stubs.bool
import uk.belrira.stubs.obj
import uk.belrira.stubs.objs
import uk.belrira.stubs.str

/** The "Urnik delovanja" card: every edit saves the whole schedule with a PATCH; time edits wait 700 ms first. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h800dp") // the time picker dialog needs the height
class LocationScheduleTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val restores = RestoresBackend()
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    private fun location() = TestBackend.store.locations.all().first { it.str("name") == "Opatija" }
    private fun schedule(): JsonObject = location().obj("operatingSchedule")!!
    private fun day(index: Int) = schedule().objs("days")[index]

    @Test
    fun editsTheWeeklySchedule() {
        page.open("Opatija")
        page.section("schedule")
        page.click(page.beside("Sob"))
        compose.waitUntil(15_000) { day(5).bool("enabled") == false }

        // A time goes out 700 ms after the last change, so the dialog's pick is not saved at once.
        page.click(page.beside("Pon", hasText("09:00") and hasClickAction()))
        page.click(page.description("10 hours"))
        page.tap("V redu")
        assertEquals("09:00", day(0).str("open"))
        compose.waitUntil(15_000) { day(0).str("open") == "10:00" }

        page.tap("Kopiraj ponedeljek na vse dni")
        compose.waitUntil(15_000) { schedule().objs("days").all { it.str("open") == "10:00" && it.bool("enabled") == true } }

        // Devices to switch off on a kiosk lock: by default the one labelled Tv, then the chosen ones.
        val devices = TestBackend.store.shellyDevices.all().filter { TestBackend.store.boxes[it.str("boxId")]?.str("locationId") == location().str("id") }
        page.click(page.below("Ob zaklepu kioska ugasni", hasText("Printer") and hasClickAction()))
        compose.waitUntil(15_000) {
            schedule().arr("offOnLockDeviceIds").map { it.jsonPrimitive.content } ==
                listOf("Tv", "Printer").map { label -> devices.first { it.str("buttonLabel") == label }.str("id") }
        }

        page.click(page.beside("Uporabi urnik delovanja"))
        page.text("Urnik je shranjen, a trenutno izklopljen.")
        compose.waitUntil(15_000) { schedule().bool("enabled") == false }
    }
}
