package uk.belrira.app.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import uk.belrira.app.core.ui.PrintTheme

// Label of the text button that leads from registration to sign-in.
internal val RegisterSignInLinkContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "\u017de imate ra\u010dun? Prijava",
        color = PrintTheme.inkSoft,
        style = PrintTheme.display(14, FontWeight.SemiBold),
    )
}
