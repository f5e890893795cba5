/*
 * Serializable record for a plug device, with derived properties that choose what to show for it.
 * `role` prefers a non-empty `buttonLabel`; otherwise it matches the display name against
 * `buttonLabels`, retries after removing a hex suffix, then maps dashed names. `title` falls back
 * to the formatted MAC.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/**
 * A Shelly plug device. `role` tells the UI which button a device is mapped
 * to, `macAddress` identifies the device when no role is known.
 */
@Serializable
data class ShellyDeviceDTO(
    val id: String,
    val macAddress: String,
    val displayName: String = "",
    /** The button this device sits behind, as labelled by the user. */
    val buttonLabel: String? = null,
    /** The box this plug is behind. */
    val boxId: String? = null,
    val relayOn: Boolean? = null,
    val mqttOnline: Boolean? = null
) {
    /**
     * The user's own label if set. Otherwise a known button label is
     * recognised in the display name (also with a trailing 4-hex-digit
     * suffix removed), and dashed internal names map mechanically.
     */
    val role: String?
        get() = buttonLabel?.takeIf { it.isNotEmpty() } ?: run {
            // Matching is case-insensitive, e.g. "  Printer A1B2 " becomes "printer a1b2", which
            // fails the direct match, so the suffix " a1b2" is stripped and "printer" yields
            // "Printer".
            val n = displayName.trim().lowercase()
            // A blank display name gives a null role.
            if (n.isEmpty()) null else labelInName(n)
                ?: Regex("[\\s-][0-9a-f]{4}$").find(n)?.let { m ->
                    labelInName(n.substring(0, m.range.first).trim())
                }
                ?: mapOf(
                    "tv" to "Tv",
                    "printer" to "Printer",
                    "camera" to "Camera",
                    "light-outside" to "Light outside",
                    "light-inside" to "Light inside",
                    "air-con" to "Air con",
                    "ventilation" to "Ventilation",
                    "pc" to "PC",
                    "lock-mailbox" to "Lock mailbox"
                )[n.replace(" ", "-")]
        }

    /** The role, or the formatted MAC address when no role is known. */
    val title: String get() = role ?: formatMac(macAddress)

    companion object {
        val buttonLabels = listOf(
            "Light outside", "Printer", "Tv", "Camera",
            "Air con", "Ventilation", "PC", "Light inside", "Lock mailbox"
        )

        fun formatMac(mac: String): String {
            // Any separators are dropped, so "aa-bb-cc-dd-ee-ff" becomes "AABBCCDDEEFF" and then
            // "AA:BB:CC:DD:EE:FF".
            val hex = mac.uppercase().filter { it.isDigit() || it in 'A'..'F' }
            // Input without exactly twelve hex digits is returned unchanged.
            if (hex.length != 12) return mac
            return hex.chunked(2).joinToString(":")
        }

        private fun labelInName(lower: String): String? = buttonLabels.firstOrNull { label ->
            val l = label.lowercase()
            // A label must be the whole name or bounded by spaces, so "tv" matches "living room
            // tv" but not "tvstand". The first matching entry in `buttonLabels` wins.
            lower == l || lower.endsWith(" $l") || lower.contains(" $l ")
        }
    }
}
