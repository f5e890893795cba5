/*
 * Sends an acknowledge request for the row's key, reporting progress and failure through
 * MutableState values the caller observes.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.MutableState
import uk.belrira.app.AppContainer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.api.services.IssuesApi
import uk.belrira.app.core.contract.IssueRowDTO

/** Acknowledges the issue, then refreshes the realtime issue list. */
internal suspend fun acknowledgeFromRowView(
    container: AppContainer,
    row: IssueRowDTO,
    acknowledging: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    acknowledging.value = true
    // Clears the previous message before the new attempt.
    error.value = null
    try {
        IssuesApi.acknowledge(container.api, row.key)
        // Skipped if acknowledge throws; a refresh failure is also caught below.
        container.realtime.refreshIssues()
    } catch (e: Exception) {
        error.value = ApiClient.message(e)
    } finally {
        // Runs in finally so the busy flag always drops.
        acknowledging.value = false
    }
}
