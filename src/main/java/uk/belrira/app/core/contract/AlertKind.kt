/*
 * Defines the alert kinds and their wire names for kotlinx.serialization, plus fromRaw, which
 * turns a raw string into a kind without ever throwing.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Kind of alert/notification.
 */
@Serializable
enum class AlertKind {
    @SerialName("boxes_offline_summary")
    BOXES_OFFLINE_SUMMARY,

    @SerialName("box_offline")
    BOX_OFFLINE,

    @SerialName("box_online")
    BOX_ONLINE,

    @SerialName("program_changed")
    PROGRAM_CHANGED,

    @SerialName("kiosk_not_running")
    KIOSK_NOT_RUNNING,

    @SerialName("generic")
    GENERIC,

    @SerialName("dashboard_status")
    DASHBOARD_STATUS,
    ;

    companion object {
        fun fromRaw(raw: String): AlertKind = when (raw) {
            "boxes_offline_summary" -> BOXES_OFFLINE_SUMMARY
            "box_offline" -> BOX_OFFLINE
            "box_online" -> BOX_ONLINE
            "program_changed" -> PROGRAM_CHANGED
            "kiosk_not_running" -> KIOSK_NOT_RUNNING
            "dashboard_status" -> DASHBOARD_STATUS
            else -> GENERIC
        }
    }
}
