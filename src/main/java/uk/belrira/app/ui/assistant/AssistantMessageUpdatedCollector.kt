/*
 * Feeds every message-updated payload collected from a flow into the assistant service, so updates
 * reach it in the order the flow emits them.
 */
package uk.belrira.app.ui.assistant

import kotlinx.coroutines.flow.FlowCollector
import uk.belrira.app.core.api.services.AssistantService
import uk.belrira.app.core.contract.AssistantMessageUpdatedPayload

internal class AssistantMessageUpdatedCollector(
    private val service: AssistantService,
) : FlowCollector<AssistantMessageUpdatedPayload> {
    override suspend fun emit(payload: AssistantMessageUpdatedPayload) {
        service.applyUpdated(payload)
    }
}
