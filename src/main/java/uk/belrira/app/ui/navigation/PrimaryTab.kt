/*
 * Holds a tab's route and title together with the AppModule it opens.
 */
package uk.belrira.app.ui.navigation

internal data class PrimaryTab(
    val route: String,
    val title: String,
    val module: AppModule
)
