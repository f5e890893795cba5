/*
 * Holds one issue row as a serializable record, with flags derived from its severity, source and
 * endsBy strings.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be left out when decoding; endsBy then becomes "auto".
 */
@Serializable
data class IssueRowDTO(
    val key: String,
    val source: String,
    val severity: String,
    val kind: String,
    val title: String,
    val message: String,
    val locationId: String? = null,
    val locationName: String? = null,
    val boxId: String? = null,
    val boxSerial: String? = null,
    val since: String? = null,
    val endsBy: String = "auto",
    val notificationId: String? = null,
) {
    val isCritical: Boolean get() = severity == "critical"
    val isCloud: Boolean get() = source == "cloud"
    /**
     * Matches are exact and case-sensitive, so the default "auto" leaves this false.
     */
    val canAcknowledge: Boolean get() = endsBy == "ack"
}
