/*
 * Chat list filter options, each carrying its display title.
 */
package uk.belrira.app.ui.chat

internal enum class ChatFilter(val title: String) {
    ALL("Vsi"),
    UNREAD("Neprebrani"),
    GROUPS("Skupine"),
}
