/*
 * Fetches the revision list of one kiosk flow template and pairs it with the template id, newest
 * first, returning null when the request fails.
 */
package uk.belrira.app.core.api.services

import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.contract.KioskFlowRevisionDTO
import uk.belrira.app.core.contract.KioskFlowTemplateDTO

internal suspend fun LocationSettingsService.loadKioskFlowRevisions(dto: KioskFlowTemplateDTO): Pair<String, List<KioskFlowRevisionDTO>>? {
    val revisions = runCatching {
        api.request(
            "GET",
            "kiosk-flows/${dto.id}/revisions",
            null,
            emptyMap(),
            true,
            ListSerializer(KioskFlowRevisionDTO.serializer())
        )
    }.getOrNull()
    // Sorting by revision descending puts the latest revision at index zero.
    return if (revisions != null) dto.id to revisions.sortedWith(KioskFlowRevisionDescendingComparator()) else null
}
