/*
 * Exercises the placement editor through MainActivity on the WIDE_PHONE screen, with a
 * StandardTestDispatcher so that coroutines resume on the main thread after a request. The tests
 * create a placement from the calendar's new button, edit one opened from its detail, and walk the
 * form's validation messages one at a time. One test also removes the record from the store while
 * the form is open, to get a refusal from the server. Each test checks the shown texts and then
 * the JSON saved in TestBackend.store. @After waits for snackbars to go before the next test
 * starts.
 */
package uk.belrira.app.ui.placements

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import uk.belrira.app.MainActivity
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForDescription
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.dbl
import uk.belrira.stubs.int
import uk.belrira.stubs.objs
import uk.belrira.stubs.str

/** PlacementEditorScreen: new from the calendar's button (POST -> detail), edit from the detail (PATCH -> back). */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = WIDE_PHONE)
class PlacementEditorTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    /**
     * With StandardTestDispatcher, coroutines resume on the main thread after a request, which
     * navigation after a save needs.
     */
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    private val store get() = TestBackend.store

    /**
     * Runs after each test, a failed one included, and fails on its own if a snackbar stays longer
     * than 20 seconds.
     */
    @After fun snackbarsGone() = compose.waitForSnackbarsToGo()

    /**
     * Fields are found by the label they carry; index picks the n-th match in tree order, so the
     * second share row's fields are index 1.
     */
    private fun field(label: String, index: Int = 0) = compose.onAllNodes(hasSetTextAction() and hasText(label))[index]

    /** The form is taller than the screen: rows below it are tapped through their click action, as a screen reader does. */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    private fun save() = compose.waitForText("Shrani").performClick()

    @Test
    fun calendarButtonCreatesAPlacementAndOpensIt() {
        val name = uniqueName("Sejem Kranj")
        compose.openPlacementsCalendar("Teren")
        compose.tapNewPlacementButton()
        // The name field's label is matched as a substring, since the shown label may carry more
        // than these words.
        compose.waitForText("Ime lokacije", substring = true).performTextInput(name)
        save()
        compose.waitForText("Lokacija v plošči")
        compose.waitForText("Postavitev je dodana v koledar.")
        // single fails if the save created no record with this name, or more than one.
        val saved = store.placements.all().single { it.str("name") == name }
        // A new form starts with PlacementDay.defaultDates of today, so the saved operatingFrom
        // and teardownTo must match those dates.
        val dates = PlacementDay.defaultDates(PlacementDay.today())
        assertEquals(listOf("planned", "SL", dates.operatingFrom, dates.teardownTo),
            listOf(saved.str("status"), saved.str("country"), saved.str("operatingFrom"), saved.str("teardownTo")))
        // The editor is gone from the back stack: back leads to the calendar.
        compose.waitForDescription("Nazaj").performClick()
        compose.waitForText("Išči po imenu", substring = true)
    }

    @Test
    fun editIconSavesTheChangeAndGoesBackToTheDetail() {
        val name = uniqueName("Urejanje")
        // storePlacement gives every placement the city Kranj, which is how the city field is
        // found below.
        val id = storePlacement(name).str("id")!!
        compose.openPlacementDetail(name)
        compose.waitForDescription("Uredi").performClick()
        // The city field is matched by its current value; performTextReplacement clears the field
        // before typing Celje.
        compose.waitForNode(hasSetTextAction() and hasText("Kranj")).performTextReplacement("Celje")
        save()
        compose.waitForText("Postavitev je shranjena.")
        compose.waitForText("Lokacija v plošči")
        compose.waitForText("Celje")
        // The change must reach the store through the save, not only show on the screen.
        assertEquals("Celje", store.placements[id]!!.str("city"))
    }

    @Test
    fun formRulesStopTheSaveUntilNameSharesAndAmountAreValid() {
        val name = uniqueName("Deleži")
        compose.openPlacementsCalendar("Teren")
        compose.tapNewPlacementButton()
        save()
        // Saving the empty form shows only the name message.
        compose.waitForText("Vpiši ime lokacije.")
        compose.waitForText("Ime lokacije", substring = true).performTextInput(name)

        // The add-share row lies below the visible form, so it is tapped through its semantics
        // click action.
        compose.waitForText("Dodaj prejemnika deleža").tap()
        compose.waitForNode(hasText("Drugo") and hasClickAction()).performClick()
        save()
        // A share without a name is refused first, and the message numbers shares from 1.
        compose.waitForText("Prejemnik deleža št. 1 je brez imena.")
        field("Ime").performTextInput("Občina")
        // 120 lies outside 0..100, so the range message names the share "Občina".
        field("%").performTextInput("120")
        save()
        compose.waitForText("Odstotek prejemnika »Občina« mora biti med 0 in 100.")
        // 60 is valid on its own, but a second share of 50 then makes 110, which is above 100.
        field("%").performTextReplacement("60")
        compose.waitForText("Dodaj prejemnika deleža").tap()
        compose.waitForNode(hasText("Drugo") and hasClickAction()).performClick()
        field("Ime", 1).performTextInput("Društvo")
        field("%", 1).performTextInput("50")
        save()
        compose.waitForText("Vsota deležev presega 100 %.")
        // The form's running total also shows 110 %, the sum of 60 and 50.
        compose.waitForText("Skupaj 110 % od neto prometa")
        // 12,5 uses a decimal comma and is saved as 12.5, which brings the sum to 72.5.
        field("%", 1).performTextReplacement("12,5")
        // abc isn't a number, so the fixed amount is refused even though the shares now pass.
        field("€").performTextInput("abc")
        save()
        compose.waitForText("Fiksni mesečni znesek ni veljaven.")
        // None of the refused saves may have left a record with this name.
        assertTrue(store.placements.all().none { it.str("name") == name })

        // 150,5 euros is stored as 15050 cents, that is 150.5 × 100.
        field("€").performTextReplacement("150,5")
        save()
        compose.waitForText("Lokacija v plošči")
        val saved = store.placements.all().single { it.str("name") == name }
        assertEquals(listOf("Občina" to 60.0, "Društvo" to 12.5), saved.objs("shares").map { it.str("name") to it.dbl("percent") })
        assertEquals(15050, saved.int("fixedMonthlyEurCents"))
    }

    @Test
    fun aRefusalFromTheServerStaysInTheForm() {
        val name = uniqueName("Odstranjena")
        val id = storePlacement(name).str("id")!!
        compose.openPlacementDetail(name)
        compose.waitForDescription("Uredi").performClick()
        // Waiting for the loaded city field means the form was filled before the record is
        // removed.
        compose.waitForNode(hasSetTextAction() and hasText("Kranj"))
        // Removing the record after the form has loaded makes the server refuse the PATCH that the
        // save sends.
        store.placements.remove(id)
        save()
        compose.waitForText("Postavitev ne obstaja.")
        // Shrani is still shown, so the editor stays open with the error instead of going back.
        compose.waitForText("Shrani")
    }
}
