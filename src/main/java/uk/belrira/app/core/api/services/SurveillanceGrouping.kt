/*
 * Groups cameras by location id, names each group from its first camera, marks it online if any
 * camera is, orders its cameras by MAC address and sorts the groups by name, ignoring case.
 */
package uk.belrira.app.core.api.services

import uk.belrira.app.core.contract.SurveillanceCameraDTO

object SurveillanceGrouping {
    fun groups(cameras: List<SurveillanceCameraDTO>): List<SurveillanceLocationGroup> {
        val map = LinkedHashMap<String, MutableList<SurveillanceCameraDTO>>()
        for (camera in cameras) {
            // Cameras without a location share one placeholder group
            val key = camera.locationId ?: "__unassigned__"
            map.getOrPut(key) { mutableListOf() }.add(camera)
        }
        // For example, cameras at loc1 named " Kranj " plus one with no location give the groups
        // "Kranj" and the fallback name.
        return map.map { (key, group) ->
            SurveillanceLocationGroup(
                id = key,
                locationName = group.firstOrNull()?.locationName?.trim()
                    ?.takeIf { it.isNotEmpty() } ?: "Neznana lokacija",
                locationOnline = group.any { it.locationOnline },
                cameras = group.sortedBy { it.macAddress },
            )
        }.sortedBy { it.locationName.lowercase() }
    }
}
