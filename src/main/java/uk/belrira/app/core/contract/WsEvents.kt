/*
 * Holds websocket event names as compile-time string constants, each a resource prefix and an
 * action joined by a colon, so senders and listeners share one spelling.
 */
package uk.belrira.app.core.contract

/**
 * Because each value is const, it is inlined at every use site, so changing one requires
 * rebuilding all code that uses it.
 */
object WsEvents {
    const val boxOnline = "box:online"
    const val boxOffline = "box:offline"

    const val printOrderChanged = "print-order:changed"
    const val appSuggestionChanged = "app-suggestion:changed"
    const val boothCameraUpdated = "booth-camera:updated"
    const val notificationCreated = "notification:created"
    const val notificationUpdated = "notification:updated"
    const val notificationResolved = "notification:resolved"
    const val programsChanged = "programs:changed"

    // chat / assistant websocket events
    const val chatConversationUpdated = "chat:conversation-updated"
    const val chatMessageCreated = "chat:message-created"
    const val assistantMessageUpdated = "assistant:message-updated"
    const val assistantMessageDelta = "assistant:message-delta"

    const val issuesUpdated = "issues:updated"
}
