/*
 * Renders the suggestions screen as one scrolling column whose middle section depends on the
 * service's state: a single loading, error or empty placeholder, or else the open and closed
 * suggestion groups passed in by the caller. The new-suggestion entry follows in every case.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import uk.belrira.app.core.api.services.AppSuggestionsService
import uk.belrira.app.core.contract.AppSuggestionDTO

@Composable
fun AppSuggestionsListContent(
    padding: PaddingValues,
    service: AppSuggestionsService,
    isAdmin: Boolean,
    open: List<AppSuggestionDTO>,
    nav: NavHostController,
    closed: List<AppSuggestionDTO>,
    showClosed: MutableState<Boolean>,
    showComposer: MutableState<Boolean>,
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
    ) {
        // Copied into a local so the null check below smart-casts it to non-null inside the item
        // lambda.
        val errorMessage = service.errorMessage
        when {
            // The placeholders appear only while the list is empty, so suggestions already loaded
            // stay visible during a reload or after an error.
            service.isLoading && service.suggestions.isEmpty() -> {
                item(key = "loading") { LoadingItemContent() }
            }

            errorMessage != null && service.suggestions.isEmpty() -> {
                item(key = "error") { ListErrorText(errorMessage).invoke(this) }
            }

            service.suggestions.isEmpty() -> {
                item(key = "empty") { EmptyListState(isAdmin).invoke(this) }
            }

            else -> {
                // These items are added even when open is empty, so its header still shows.
                item(key = "open-header") { OpenSectionHeader(open).invoke(this) }
                item(key = "open") { OpenSuggestionsCard(open, isAdmin, nav).invoke(this) }

                // Closed suggestions are only listed when there are any
                if (closed.isNotEmpty()) {
                    item(key = "closed-header") { ClosedSectionHeader(closed).invoke(this) }
                    item(key = "closed") { ClosedSuggestionsItemContent(closed, showClosed, isAdmin, nav).run { Render() } }
                }
            }
        }

        // The entry for writing a new suggestion is always shown last
        item(key = "new") { NewSuggestionItemContent(showComposer).run { Render() } }
    }
}
