/*
 * Exercises SalesService against the test backend with no UI, once signed in as admin and once as
 * a customer. Each test builds a service from the application's container, awaits its load methods
 * in sequence inside runBlocking, and then reads the summaries, loading flag and error texts those
 * calls leave on the service.
 */
package uk.belrira.app.core.api.services

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.BelriraApplication
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend

/**
 * A new service per call, built on the container's api and cache, so no summary loaded in one test
 * is already on the object in another.
 */
private fun salesService(): SalesService {
    val c = ApplicationProvider.getApplicationContext<BelriraApplication>().container
    return SalesService(c.api, c.cache)
}

@RunWith(AndroidJUnit4::class)
class SalesServiceAdminTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin

    @Test
    fun summariesAreKeptPerLocationAndTheEmptyIdMeansAllLocations() = runBlocking {
        val service = salesService()
        // The same service takes both loads: "loc-3" leaves an RSD summary, and the empty id then
        // replaces it with the EUR one for all locations.
        service.load("loc-3")
        assertEquals("RSD", service.summary?.currency)
        service.load("")
        assertEquals("EUR", service.summary?.currency)
        service.loadMaster()
        service.loadLocations()
        service.loadYearly()
        // None of the four loads before this left an error text.
        assertNull(service.errorMessage)
        assertEquals(listOf("HR", "RS", "SL"), service.masterSummary?.rows?.map { it.country })
        assertEquals(setOf("loc-1", "loc-2", "loc-3"), service.locationSummary?.rows?.map { it.locationId }?.toSet())
        assertEquals(false, service.yearlySummary?.rows.isNullOrEmpty())
    }
}

@RunWith(AndroidJUnit4::class)
class SalesServiceCustomerTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val customer = Accounts.customer

    @Test
    fun aRefusedSummaryBecomesTheErrorTextAndTheYearlyOneAlsoItsOwn() = runBlocking {
        val service = salesService()
        service.loadYearly()
        assertEquals("Strežnik (403): Za to nimate dovoljenja.", service.yearlyErrorMessage)
        // The yearly failure sets its own text and also errorMessage; the later master failure
        // sets errorMessage again, clears isLoading and leaves masterSummary null.
        assertEquals(service.yearlyErrorMessage, service.errorMessage)
        service.loadMaster()
        assertFalse(service.isLoading)
        assertNull(service.masterSummary)
        assertEquals("Strežnik (403): Za to nimate dovoljenja.", service.errorMessage)
    }
}
