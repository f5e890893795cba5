/*
 * Serializable location record with an optional site binding and a device list that defaults to
 * empty.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable data class LocationSiteDTO(val location: LocationDTO, val computer: SiteBindingDTO? = null, val shellyDevices: List<ShellyDeviceDTO> = emptyList())
