/*
 * Runs LiveCardRefreshWorker.doWork directly as a signed-in admin and compares the live card it
 * stores with what the backend reports. Expected sales come from SalesLiveCardUpdater.fetchSales
 * through the same API client, and the expected issue summary is recomputed from
 * TestBackend.store's issue rows.
 */
package uk.belrira.app.core.alerts

import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.testing.app
import uk.belrira.app.testing.container
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.stubs.issueRows
import uk.belrira.stubs.issuesResponse
import uk.belrira.stubs.obj
import uk.belrira.stubs.str

/** Job 18: the background refresh rebuilds the live card from the backend while the app isn't open. */
@RunWith(AndroidJUnit4::class)
class LiveCardRefreshWorkerTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin

    /** The worker as WorkManager builds it for a run (a run's network constraint never comes true under Robolectric). */
    private fun worker(): LiveCardRefreshWorker {
        val workManager = WorkManagerImpl.getInstance(app)
        val config = workManager.configuration
        // One run attempt at generation 0, taking its executors and factory from the real
        // configuration; the progress and foreground updaters throw, so any call to them fails the
        // test.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            config.executor, config.workerCoroutineContext, workManager.workTaskExecutor, config.workerFactory,
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") })
        return LiveCardRefreshWorker(app, params)
    }

    @Test
    fun aBackgroundRunStoresTodaysSalesAndTheIssueSummary() {
        // Clearing the card first ensures the state read afterwards was written by this run.
        container.liveCard.endStatusCard()
        assertNull(LiveCardManager.loadState(app))
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker().doWork() })

        val state = LiveCardManager.loadState(app)!!
        val sales = runBlocking { SalesLiveCardUpdater.fetchSales(container.api) }
        val store = TestBackend.store
        // Recomputed under the store lock from the store's current issue rows.
        val summary = synchronized(store) { store.issuesResponse(store.issueRows()).obj("summary")!! }
        assertEquals(sales.totalCents, state.salesTodayCents)
        assertEquals(sales.highlightCents, state.highlightLocationCents)
        assertEquals(summary.str("title"), state.title)
        assertEquals(summary.str("message"), state.offlineMessage)
    }
}
