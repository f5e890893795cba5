/*
 * Content-type function that ignores its item and always returns null.
 */
package uk.belrira.app.ui.chat

private val nullItemContentType: (Any?) -> Any? = { null }
