/*
 * A two-value private enum telling the new-message and new-group pages apart.
 */
package uk.belrira.app.ui.chat

internal enum class NewMessagePage { NEW_MESSAGE, NEW_GROUP }
