/*
 * Tests UsersService directly against the backend. As admin, each refused action returns false or
 * null, puts the server's status and message into actionError and leaves the record as it was, and
 * a later success clears that text; UpdateInput.toJson is checked for the keys it emits. As a
 * location manager, load ends with an error text, an empty list and isLoading false.
 */
package uk.belrira.app.core.api.services

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.BelriraApplication
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.jsonOf
import uk.belrira.stubs.str

@RunWith(AndroidJUnit4::class)
class UsersServiceAdminTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin

    /**
     * lazy defers reading the container until the test body first uses the service, which is after
     * the rules have run.
     */
    private val service by lazy {
        val c = ApplicationProvider.getApplicationContext<BelriraApplication>().container
        UsersService(c.api, c.cache)
    }

    @Test
    fun rejectedActionsReportTheServersReasonAndChangeNothing() = runBlocking {
        // A pending user made only for this test, so its status can be checked after the refused
        // calls.
        val id = TestBackend.store.users.add(jsonOf("email" to "vid.vloga@belrira.test", "name" to "Vid Vloga", "role" to "caretaker",
            "status" to "pending", "createdAt" to Instant.now().toString(), "locationId" to null)).str("id")!!

        // The unknown role "boss" is refused with 400, then the missing location with 404; each
        // call returns false.
        assertFalse(service.approve(id, "boss"))
        assertEquals("Strežnik (400): Neznana vloga: boss", service.actionError)
        assertFalse(service.update(id, UsersService.UpdateInput(locationId = "loc-missing")))
        assertEquals("Strežnik (404): Lokacija ne obstaja.", service.actionError)
        // The record is still "pending", so neither refused call changed it.
        assertEquals("pending", TestBackend.store.users[id]!!.str("status"))

        assertNull(service.sendPasswordReset("user-missing"))
        assertEquals("Strežnik (404): Uporabnik ne obstaja.", service.actionError)
        // Both reset calls return null for a missing user.
        assertNull(service.createPasswordResetLink("user-missing"))
        // A later success clears the last failure.
        assertEquals("vid.vloga@belrira.test", service.sendPasswordReset(id))
        assertNull(service.actionError)
    }

    @Test
    fun updateSendsOnlyTheChangedFieldsAndClearingWinsOverANewLocation() {
        // Only the fields that are set become keys: a role alone gives just "role". With
        // clearLocation true, locationId is sent as JsonNull even though "x" was given; without
        // it, "x" is sent.
        assertEquals(setOf("role"), UsersService.UpdateInput(role = "admin").toJson().keys)
        val cleared = UsersService.UpdateInput(name = "Ana", locationId = "x", clearLocation = true).toJson()
        assertEquals(JsonPrimitive("Ana"), cleared["name"])
        assertEquals(JsonNull, cleared["locationId"])
        assertEquals(JsonPrimitive("x"), UsersService.UpdateInput(locationId = "x").toJson()["locationId"])
    }
}

@RunWith(AndroidJUnit4::class)
class UsersServiceManagerTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val manager = Accounts.locationManager

    @Test
    fun theUserListIsForAdminsOnly() = runBlocking {
        val c = ApplicationProvider.getApplicationContext<BelriraApplication>().container
        val service = UsersService(c.api, c.cache)
        // For a non-admin, load ends with the fixed error text, an empty users list and isLoading
        // false.
        service.load()
        assertEquals("Seznam uporabnikov je na voljo samo administratorjem.", service.errorMessage)
        assertEquals(emptyList<Any>(), service.users)
        assertFalse(service.isLoading)
    }
}
