/*
 * Defines alert severities with their wire names for serialization, user-facing labels from
 * getDisplayName, and a lenient parser from raw strings.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Alert severity.
 */
@Serializable
enum class AlertSeverity {
    @SerialName("info")
    INFO,

    @SerialName("warning")
    WARNING,

    @SerialName("critical")
    CRITICAL,
    ;

    fun getDisplayName(): String = when (this) {
        INFO -> "Info"
        WARNING -> "Opozorilo"
        CRITICAL -> "Kritično"
    }

    companion object {
        /**
         * Anything other than "warning" or "critical", including "info", empty or unknown text,
         * becomes INFO.
         */
        fun fromRaw(raw: String): AlertSeverity = when (raw) {
            "warning" -> WARNING
            "critical" -> CRITICAL
            else -> INFO
        }
    }
}
