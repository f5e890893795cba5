/*
 * Periodically rebuilds the live card from the server and publishes it. A unique WorkManager job,
 * started by schedule and stopped by cancel, runs doWork every 15 minutes on a connected network.
 * doWork fetches sales and issues through ApiClient, merges them into one LiveCardState and passes
 * it to LiveCardManager.publish.
 */
package uk.belrira.app.core.alerts

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.contract.IssuesResponse
import uk.belrira.app.core.contract.LiveCardState
import uk.belrira.app.core.storage.TokenStore
import java.util.concurrent.TimeUnit

class LiveCardRefreshWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val tokenStore = TokenStore(applicationContext)
        // Signed-out runs end as success, not failure, so WorkManager does not keep retrying until
        // a token appears.
        if (tokenStore.accessToken == null) return Result.success()

        val client = ApiClient(tokenStore)
        return try {
            val sales = SalesLiveCardUpdater.fetchSales(client)
            // An exception from this request or from the sales fetch skips publishing and leads to
            // retry, so a half-built card is never published.
            val issues = client.request("GET", "issues", null, emptyMap(), true, IssuesResponse.serializer())
            val summary = issues.summary

            // message falls back to a fixed text when null, while offlineMessage keeps the raw
            // value. openAlertCount counts the rows flagged isCloud, so 5 rows with 2 cloud rows
            // gives 2.
            val state = LiveCardState(
                title = summary.title,
                message = summary.message ?: "Vsi avtomati so dosegljivi, ni odprtih opozoril.",
                severity = summary.alertSeverity,
                updatedAtMillis = System.currentTimeMillis(),
                offlineCount = summary.machineCount,
                openAlertCount = issues.rows.count { it.isCloud },
                offlineMessage = summary.message,
                salesTodayCents = sales.totalCents,
                salesCurrency = sales.currency,
                highlightLocationLabel = sales.highlightLabel,
                highlightLocationCents = sales.highlightCents,
            )
            LiveCardManager.publish(applicationContext, state)
            Result.success()
        } catch (e: Exception) {
            // retry hands the run back to WorkManager, which reschedules it under its backoff
            // policy.
            Result.retry()
        }
    }

    companion object {
        private const val WORK_NAME = "live-card-refresh"

        fun schedule(context: Context) {
            val request = PeriodicWorkRequestBuilder<LiveCardRefreshWorker>(
                15, TimeUnit.MINUTES,
            )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            // KEEP leaves an already queued job untouched, so repeated schedule calls do not reset
            // the 15-minute period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }
}
