/*
 * Wire payload that pairs issue rows with their summary and a computedAt string.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class IssuesResponse(
    val rows: List<IssueRowDTO>,
    val summary: IssueSummaryDTO,
    val computedAt: String,
)
