/*
 * Serializable coin acceptor report of one box: whether filling is running and the state of each
 * coin tube. Fields with defaults may be absent when decoding.
 */
package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

@Serializable
data class CoinAcceptorDTO(
    val id: String,
    val boxId: String,
    val locationId: String? = null,
    val filling: Boolean = false,
    val tubes: List<CoinAcceptorTubeDTO> = emptyList(),
    val reportedAt: String? = null,
)
