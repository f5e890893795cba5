/*
 * Bundles the shell's callbacks and the assistant flag; the defaults do nothing and keep the
 * assistant hidden.
 */
package uk.belrira.app.ui.navigation

class ShellActions(
    val openAssistant: () -> Unit = {},
    val openModule: (AppModule) -> Unit = {},
    val switchTab: (String) -> Unit = {},
    val showAssistant: Boolean = false
)
