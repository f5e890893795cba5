/*
 * Carries serializable issue totals plus a raw severity string, which is mapped to AlertSeverity
 * on demand.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class IssueSummaryDTO(
    val count: Int,
    val criticalCount: Int,
    val warningCount: Int,
    val machineCount: Int,
    val title: String,
    val message: String? = null,
    val severity: String,
) {
    /**
     * Has no backing field, so kotlinx.serialization skips it; it is recomputed from severity on
     * every read.
     */
    val alertSeverity: AlertSeverity get() = AlertSeverity.fromRaw(severity)

    companion object {
        val empty = IssueSummaryDTO(
            count = 0,
            criticalCount = 0,
            warningCount = 0,
            machineCount = 0,
            title = "Vse deluje",
            severity = "info",
        )
    }
}
