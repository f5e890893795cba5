/*
 * Holds one card's state as an immutable, serializable value: title, message, severity and update
 * time, plus optional figures that stay null when absent.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be missing from the input and take false or null.
 */
@Serializable
data class LiveCardState(
    val title: String,
    val message: String,
    val severity: AlertSeverity,
    val updatedAtMillis: Long,
    val isResolved: Boolean = false,
    val offlineCount: Int? = null,
    val salesTodayCents: Int? = null,
    val salesCurrency: String? = null,
    val highlightLocationLabel: String? = null,
    val highlightLocationCents: Int? = null,
    val openAlertCount: Int? = null,
    val offlineMessage: String? = null,
)
