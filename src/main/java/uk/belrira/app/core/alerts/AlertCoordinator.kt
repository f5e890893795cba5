/*
 * Holds the latest issue list as Compose state and keeps the status live card in step with it.
 * applyIssues replaces every field from one response and then pushes the summary and the cloud-row
 * count to the live card manager. It records whether a card is showing and, when the update fails,
 * the manager's last start error.
 */
package uk.belrira.app.core.alerts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import uk.belrira.app.core.contract.IssueRowDTO
import uk.belrira.app.core.contract.IssueSummaryDTO
import uk.belrira.app.core.contract.IssuesResponse

class AlertCoordinator(private val liveCard: LiveCardManager) {
    /**
     * Private setters mean only applyIssues changes these, and each change recomposes readers.
     */
    var issueRows by mutableStateOf<List<IssueRowDTO>>(emptyList()); private set
    var issueSummary by mutableStateOf(IssueSummaryDTO.empty); private set
    var issueCount by mutableIntStateOf(0); private set
    var computedAt by mutableStateOf<String?>(null); private set

    /** Javna oznaka, ali je Live Card trenutno aktivna. */
    var liveCardActive by mutableStateOf(false); private set
    var liveCardIssue by mutableStateOf<String?>(null); private set // diagnostika

    fun applyIssues(response: IssuesResponse) {
        issueRows = response.rows
        issueSummary = response.summary
        // Taken from the summary, not from rows.size, so it can differ from the number of rows.
        issueCount = response.summary.count
        computedAt = response.computedAt
        syncStatusCard()
    }

    /**
     * Filters the current snapshot on each call; an unknown id gives an empty list.
     */
    fun rowsForLocation(locationId: String): List<IssueRowDTO> {
        return issueRows.filter { it.locationId == locationId }
    }

    // Posodobi statusno Live Card s povzetkom težav in številom cloud vrstic.
    private fun syncStatusCard() {
        // For example, three rows of which two have isCloud set give cloud = 2.
        val cloud = issueRows.count { it.isCloud }
        val updated = liveCard.updateIssueStatus(issueSummary, cloud)
        // Stays true after a failed update if the manager still reports an active card.
        liveCardActive = updated || liveCard.hasActiveCard
        // Set to null when the update succeeds; otherwise holds lastStartError, which may itself
        // be null.
        liveCardIssue = liveCard.lastStartError.takeIf { !updated }
    }
}
