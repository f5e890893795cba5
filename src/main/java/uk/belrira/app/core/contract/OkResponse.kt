package uk.belrira.app.core.contract

import kotlinx.serialization.Serializable

/** Generic `{ "ok": true }` response. */
@Serializable
data class OkResponse(
    val ok: Boolean = true,
)
