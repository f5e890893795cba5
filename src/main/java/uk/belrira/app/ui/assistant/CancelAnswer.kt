/*
 * Cancels the current answer as a suspend extension on AssistantService that calls cancelAnswer
 * with no arguments.
 */
package uk.belrira.app.ui.assistant

import uk.belrira.app.core.api.services.AssistantService

private suspend fun AssistantService.cancelAnswer() {
    cancelAnswer()
}
