/*
 * Fetches every kiosk flow template; a failed request yields null, while an empty list means the
 * call worked but returned none.
 */
package uk.belrira.app.core.api.services

import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.contract.KioskFlowTemplateDTO

internal suspend fun LocationSettingsService.loadKioskFlowTemplates(): List<KioskFlowTemplateDTO>? = runCatching {
    api.request(
        "GET",
        "kiosk-flows",
        null,
        emptyMap(),
        true,
        ListSerializer(KioskFlowTemplateDTO.serializer())
    )
}.getOrNull()
