/*
 * Opens the detail page as a caretaker and as a location manager and checks what each role may
 * change. The account rule sits between the backend and the activity, so the app starts signed in
 * with that role.
 */
package uk.belrira.app.ui.home

import androidx.compose.ui.test.assertHasClickAction
import androidx.compose.ui.test.assertHasNoClickAction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.MainActivity
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend

/** Admins and location managers edit; contracts are for admins, Wi-Fi only in edit mode; a caretaker only looks. */
@RunWith(AndroidJUnit4::class)
class CaretakerDetailTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val caretaker = Accounts.caretaker
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    @Test
    fun showsTheLocationReadOnly() {
        page.open("Opatija")
        page.beside("Zakleni Vending App").assertIsNotEnabled()
        assertFalse(page.hasSection("wifi"))
        assertFalse(page.hasSection("contracts"))
        page.section("basic")
        // A name without a click action means the basic fields can't be opened for editing.
        page.waitFor(hasText("Ana Kovač")).assertHasNoClickAction()
        page.section("kiosk")
        // The flow name and its revision appear as one line of text.
        page.text("Standardni tok · r2")
    }
}

/**
 * Runs the caretaker's checks with the opposite outcome for the lock and the Wi-Fi section, while
 * contracts stay hidden.
 */
@RunWith(AndroidJUnit4::class)
class LocationManagerDetailTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val manager = Accounts.locationManager
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()
    private val page = DetailSteps(compose)

    @Test
    fun editsTheLocationWithoutContracts() {
        page.open("Ljubljana BTC")
        page.beside("Zakleni Vending App").assertIsEnabled()
        assertTrue(page.hasSection("wifi"))
        assertFalse(page.hasSection("contracts"))
        page.section("basic")
        // Here the name has a click action, so the manager can open the basic fields.
        page.waitFor(hasText("Ana Kovač")).assertHasClickAction()
    }
}
