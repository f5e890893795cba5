/*
 * Renders the editor body: it takes the scaffold's content padding and reads
 * and writes screen state through the MutableState holders it is given. Callbacks from the child
 * sections write back into those holders, so any composable reading them recomposes. The same form
 * and service objects go unchanged to every section that needs them.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.ui.ErrorBanner
import uk.belrira.app.core.ui.SectionSkeleton

// Body of the placement editor: a skeleton until the placement is loaded, then the scrollable form sections.
@Composable
internal fun PlacementEditorScreenContent(
    loaded: MutableState<Boolean>,
    form: EditorForm,
    service: PlacementsService,
    pickingDate: MutableState<String?>,
    shareMenuOpen: MutableState<Boolean>,
    error: MutableState<String?>,
    padding: PaddingValues,
) {
    // The early return means no section composes or reads the form until loaded becomes true.
    if (!loaded.value) {
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(20.dp)
        ) { SectionSkeleton(6) }
        return
    }
    // The outer padding comes before verticalScroll, so the scroll area stays inside the
    // insets, while the inner 16 and 4 dp padding scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        LocationSection(form, service)
        DatesSection(form, onPick = { pickingDate.value = it })
        // Reading the state here makes a toggle recompose this column, and PeopleSection gets
        // a plain Boolean together with a setter.
        val shareMenuOpenNow = shareMenuOpen.value
        PeopleSection(
            form = form,
            service = service,
            menu = shareMenuOpenNow,
            onMenu = { shareMenuOpen.value = it },
        )
        ContractSection(form)
        EquipmentSection(form, service)
        PlacementSection("Opombe") { PlacementNotes(form) }
        // The banner shows only while error holds a non-null message.
        error.value?.let { ErrorBanner(it) }
        // The Spacer has no size of its own, so its bottom padding alone gives it 24 dp of
        // height at the end of the scroll.
        Spacer(Modifier.padding(bottom = 24.dp))
    }
}
