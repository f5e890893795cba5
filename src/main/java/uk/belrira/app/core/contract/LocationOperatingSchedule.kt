/*
 * Holds a location's weekly opening hours and decides whether a moment falls inside them, by
 * converting it to the schedule's zone and reading that day's "HH:mm" strings through the shared
 * minutes parser. It also chooses which device ids to act on and renders the schedule as JSON.
 */
package uk.belrira.app.core.contract

import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

@Serializable
data class LocationOperatingSchedule(
    var enabled: Boolean,
    var timezone: String = "Europe/Ljubljana",
    var days: List<LocationDaySchedule>,
    var offOnLockDeviceIds: List<String>? = null,
) {
    fun isOperatingNow(now: ZonedDateTime = ZonedDateTime.now()): Boolean {
        // A disabled schedule imposes no hours, so the location counts as always open.
        if (!enabled) return true
        // An unknown or malformed zone id falls back to the system zone instead of failing.
        val zone = try { ZoneId.of(timezone) } catch (_: Throwable) { ZoneId.systemDefault() }
        val zonedNow = now.withZoneSameInstant(zone)

        val day = zonedNow.dayOfWeek.value - 1 // 0..6 Mon..Sun
        // days is indexed Monday=0, so a list shorter than seven treats the missing days as
        // closed.
        val schedule = days.getOrNull(day) ?: return false
        if (!schedule.enabled) return false

        val openM = minutes(schedule.open) ?: return false
        val closeM = minutes(schedule.close) ?: return false
        val nowM = zonedNow.hour * 60 + zonedNow.minute

        // Close is exclusive and nothing wraps past midnight: open 22:00 (1320) with close 02:00
        // (120) matches no minute.
        return nowM >= openM && nowM < closeM
    }

    fun resolvedOffOnLockDeviceIds(devices: List<ShellyDeviceDTO>): List<String> {
        val availableIds = devices.map { it.id }.toSet()
        // An explicit list keeps only ids found in devices, so an empty list stays empty, while
        // null falls back to devices labelled "Tv".
        return offOnLockDeviceIds
            ?.filter { availableIds.contains(it) }
            ?: devices.filter { it.buttonLabel == "Tv" }.map { it.id }
    }

    val jsonValue: JsonElement
        get() = buildJsonObject {
            put("enabled", JsonPrimitive(enabled))
            put("timezone", JsonPrimitive(timezone))
            put("days", buildJsonArray {
                days.forEach { day ->
                    add(
                        buildJsonObject {
                            put("enabled", JsonPrimitive(day.enabled))
                            put("open", JsonPrimitive(day.open))
                            put("close", JsonPrimitive(day.close))
                        },
                    )
                }
            })
            // The key is left out entirely when the list is null.
            offOnLockDeviceIds?.let { ids ->
                put("offOnLockDeviceIds", buildJsonArray { ids.forEach { add(JsonPrimitive(it)) } })
            }
        }

    companion object {
        val weekdayLabels: List<String> =
            listOf("Ponedeljek", "Torek", "Sreda", "Četrtek", "Petek", "Sobota", "Nedelja")

        /**
         * A getter, so each read builds a fresh instance.
         */
        val Default: LocationOperatingSchedule
            get() = LocationOperatingSchedule(
                enabled = true,
                timezone = "Europe/Ljubljana",
                days = listOf(
                    LocationDaySchedule(true, "08:00", "22:00"),
                    LocationDaySchedule(true, "08:00", "22:00"),
                    LocationDaySchedule(true, "08:00", "22:00"),
                    LocationDaySchedule(true, "08:00", "22:00"),
                    LocationDaySchedule(true, "08:00", "22:00"),
                    LocationDaySchedule(true, "09:00", "21:00"),
                    LocationDaySchedule(true, "09:00", "21:00"),
                ),
                offOnLockDeviceIds = null,
            )

        /**
         * "09:30" gives 570 and "9:5" gives 545, while "24:00" or a third colon part gives null.
         */
        fun minutes(time: String): Int? {
            val parts = time.split(":")
            if (parts.size != 2) return null
            val h = parts[0].toIntOrNull() ?: return null
            val m = parts[1].toIntOrNull() ?: return null
            if (h !in 0..23 || m !in 0..59) return null
            return h * 60 + m
        }
    }
}
