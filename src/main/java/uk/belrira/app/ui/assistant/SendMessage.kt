/*
 * Sends a message as a suspend extension that passes the text to AssistantService.send by name.
 */
package uk.belrira.app.ui.assistant

import uk.belrira.app.core.api.services.AssistantService

private suspend fun AssistantService.sendMessage(text: String) {
    send(text = text)
}
