/*
 * Forwards each streamed assistant message delta from a flow into the assistant service, one
 * payload per emission, with no buffering or filtering.
 */
package uk.belrira.app.ui.assistant

import kotlinx.coroutines.flow.FlowCollector
import uk.belrira.app.core.api.services.AssistantService
import uk.belrira.app.core.contract.AssistantMessageDeltaPayload

internal class AssistantMessageDeltaCollector(
    private val service: AssistantService,
) : FlowCollector<AssistantMessageDeltaPayload> {
    override suspend fun emit(payload: AssistantMessageDeltaPayload) {
        service.applyDelta(payload)
    }
}
