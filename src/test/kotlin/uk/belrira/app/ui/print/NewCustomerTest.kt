/*
 * Uses a freshly registered customer so the order list holds nothing but what each test creates.
 * The first test places a draft through the service and checks that the list shows no orders. The
 * second opens the account tab, follows the terms link out to an external VIEW intent, and deletes
 * the account. It then checks that the app returns to the public site and that the user is gone
 * from the backend store.
 */
package uk.belrira.app.ui.print

import uk.belrira.app.testing.container
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import uk.belrira.app.MainActivity
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.contract.CreatePrintOrderItemRequest
import uk.belrira.app.core.contract.CreatePrintOrderRequest
import uk.belrira.app.core.contract.PrintShippingAddress
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText
import uk.belrira.stubs.str

/** A customer of its own: the empty order list, and the "Račun" tab (links, deleting the account). */
@RunWith(AndroidJUnit4::class)
class NewCustomerTest {
    @get:Rule(order = 0) val backend = TestBackend()
    /**
     * NewCustomer registers and signs in before the activity starts, so seeded orders of other
     * accounts never appear.
     */
    @get:Rule(order = 2) val customer = NewCustomer()
    @get:Rule(order = 3) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun orderListWithOnlyADraftShowsNoOrders() {
        runBlocking {
            // create() alone leaves the order as a draft; it is never uploaded or submitted.
            PrintOrdersService(container.api).create(CreatePrintOrderRequest(
                PrintShippingAddress("Nova Stranka", "Trg", "1", "2000", "Maribor", "SI"), null,
                listOf(CreatePrintOrderItemRequest("slika-1.jpg", 1)),
            ))
        }
        compose.waitForText("Moja naročila").performClick()
        // Drafts are kept out of the list, so it reads as empty.
        compose.waitForText("Ni naročil.")
    }

    @Test
    fun accountTabOpensThePublicPagesAndDeletesTheAccount() {
        compose.waitForText("Račun").performClick()
        compose.waitForText(customer.email)
        compose.waitForText("Pravila in pogoji").performClick()
        // The link leaves the app: Robolectric records the started VIEW intent instead of opening
        // a browser.
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.endsWith("/pogoji"))

        compose.waitForText("Izbriši račun").performScrollTo().performClick()
        compose.waitForText("Izbriši račun?")
        // Confirms in the dialog; afterwards the app is signed out on the public site.
        compose.waitForText("Izbriši").performClick()
        compose.waitForText("Naroči tisk fotografij")
        // The account is removed from the backend, not just signed out.
        assertEquals(null, TestBackend.store.users.all().firstOrNull { it.str("email") == customer.email })
    }
}
