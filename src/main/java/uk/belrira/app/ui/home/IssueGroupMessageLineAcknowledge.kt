/*
 * Acknowledges through the API while publishing busy and error state via MutableState values the
 * caller observes.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.MutableState
import uk.belrira.app.AppContainer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.api.services.IssuesApi
import uk.belrira.app.core.contract.IssueRowDTO

/** Acknowledges the issue, then refreshes the realtime issue list. */
internal suspend fun acknowledgeFromGroupMessage(
    container: AppContainer,
    row: IssueRowDTO,
    acknowledging: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    acknowledging.value = true
    error.value = null
    try {
        IssuesApi.acknowledge(container.api, row.key)
        // Reached only when acknowledge succeeds; its own failure lands in error too.
        container.realtime.refreshIssues()
    } catch (e: Exception) {
        error.value = ApiClient.message(e)
    } finally {
        // Resets on success and failure alike.
        acknowledging.value = false
    }
}
