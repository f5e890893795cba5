/*
 * Pairs an issue group with a display name and severity counts.
 */
package uk.belrira.app.ui.home

data class IssueLocationSection(
    val group: IssueLocationGroup,
    val name: String,
    val criticalCount: Int,
    val warningCount: Int,
)
