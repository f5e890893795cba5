/*
 * Serializable snapshot of one location's kiosk flow assignment, with two read-only properties
 * derived from the newest reported apply status.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class LocationKioskFlowStatusDTO(
    val locationId: String,
    val template: KioskFlowTemplateDTO? = null,
    val desiredRevision: KioskFlowRevisionDTO? = null,
    val applyStatuses: List<KioskFlowApplyStatusDTO> = emptyList()
) {
    /**
     * Computed on every read; a missing desired revision or template gives unassigned.
     */
    val summaryStatus: String
        get() {
            val desiredRevision = desiredRevision ?: return "unassigned"
            return if (template == null) {
                "unassigned"
            } else {
                // Newest report is chosen by string order of reportedAt; null timestamps count as
                // empty, so they sort last.
                val latest = applyStatuses.sortedByDescending { it.reportedAt ?: "" }.firstOrNull()
                // Also covers an empty list, since firstOrNull then returns null.
                if (latest?.reportedAt == null) {
                    "offline"
                } else if (latest.status == "error" || latest.status == "rejected") {
                    latest.status ?: "error"
                } else if (latest.appliedRevisionId != desiredRevision.id || latest.status != "applied") {
                    // Reached when the revision differs or the status isn't applied, so applied
                    // with an older revision gives pending.
                    if (latest.status == "downloaded") {
                        "downloaded"
                    } else {
                        "pending"
                    }
                } else {
                    "synced"
                }
            }
        }

    val appliedRevision: Int?
        get() {
            val desiredRevision = desiredRevision ?: return null
            val latest = applyStatuses.sortedByDescending { it.reportedAt ?: "" }.firstOrNull()
            // The revision number is returned only when the newest report matches the desired id.
            return if (latest?.appliedRevisionId == desiredRevision.id) desiredRevision.revision else null
        }
}
