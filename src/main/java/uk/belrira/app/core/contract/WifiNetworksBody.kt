/*
 * Wraps a list of LocationWifiNetworkDTO so it serializes as one object with a "networks" field.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class WifiNetworksBody(val networks: List<LocationWifiNetworkDTO>)
