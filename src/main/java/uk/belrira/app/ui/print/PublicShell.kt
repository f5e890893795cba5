/*
 * Builds the public print-ordering flow: a navigation host whose start page is a scrolling landing
 * screen, with login, registration and order-wizard routes around it. A single PrintOrderStore is
 * created for the shell and given both to the landing page, which reads its pricing fields, and to
 * the order wizard, so both see the same pricing and order state. Pricing is requested once when
 * the shell first appears. The price card then shows a spinner, the price or an error, depending
 * on which store field is set. The landing page stacks a hero section (header button, headline,
 * order button, tilted polaroids) over two cards.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.PLCard
import uk.belrira.app.core.ui.PLDots
import uk.belrira.app.core.ui.PLPolaroid
import uk.belrira.app.core.ui.PLScreen
import uk.belrira.app.core.ui.PLSticker
import uk.belrira.app.core.ui.PLWave
import uk.belrira.app.core.ui.PrintTheme
import uk.belrira.app.ui.auth.AuthScreen
import uk.belrira.app.ui.auth.RegisterScreen

/**
 * Hosts the public flow; onClose is handed to the landing page as its dashboard action. Without
 * it (signed out) the landing page offers login instead. A store passed in by the caller outlives
 * this shell, so an order a guest places (which signs them in as a customer) can be followed in
 * the shell that replaces this one.
 */
@Composable
fun PublicShell(onClose: (() -> Unit)? = null, sharedStore: PrintOrderStore? = null) {
    val container = LocalAppContainer.current
    val nav = rememberNavController()
    // remember keeps one store for as long as PublicShell stays in composition, so loaded pricing
    // and wizard state survive recomposition; without it every recomposition would build a fresh
    // store and lose them.
    val store = sharedStore ?: remember {
        PrintOrderStore(container.appContext, PrintOrdersService(container.api), container.router)
    }

    // Runs once when the shell enters composition; the null check skips the request when the store
    // already holds pricing.
    LaunchedEffect(Unit) {
        if (store.pricing == null) store.loadPricing()
    }

    PLScreen {
        // Route strings here must match the ones passed to navigate below; "welcome" is the start
        // destination and so sits at the bottom of the back stack.
        NavHost(navController = nav, startDestination = "welcome", modifier = Modifier.fillMaxSize()) {
            composable("welcome") {
                PrintWelcomeScreen(
                    store = store,
                    onDashboard = onClose,
                    onLogin = { nav.navigate("login") },
                    onOrder = { nav.navigate("order") },
                )
            }
            // On login, popUpTo("welcome") with inclusive = false removes every entry above the
            // welcome entry, and launchSingleTop reuses that entry instead of pushing another, so
            // Back no longer returns to the login or registration forms.
            composable("login") {
                AuthScreen(
                    onRegister = { nav.navigate("register") },
                    onLoggedIn = {
                        nav.navigate("welcome") {
                            popUpTo("welcome") { inclusive = false }
                            launchSingleTop = true
                        }
                    },
                )
            }
            // Staff registration ends pending approval, so its way out is back to login.
            composable("register") {
                RegisterScreen(onBack = { nav.popBackStack() })
            }
            // The wizard gets the same store instance the price card reads; onBack pops one entry.
            composable("order") {
                PrintOrderFlowScreen(store, nav, onBack = { nav.popBackStack() })
            }
            // More destinations join this same graph through printRoutes, which receives the
            // controller for its own navigation.
            printRoutes(nav)
        }
    }
}

/** Landing screen with hero, pricing and the ordering steps. */
@Composable
internal fun PrintWelcomeScreen(
    store: PrintOrderStore,
    onDashboard: (() -> Unit)?,
    onLogin: () -> Unit,
    onOrder: () -> Unit,
) {
    // Hero and cards sit in one scrolling column, so they scroll together as one page.
    Column(
        Modifier
            .fillMaxSize()
            .background(PrintTheme.background)
            .verticalScroll(rememberScrollState()),
    ) {
        WelcomeHero(
            onDashboard = onDashboard,
            onLogin = onLogin,
            onOrder = onOrder,
        )

        // Only the lower column pads for the navigation bar, because the hero pads for the status
        // bar itself.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = 8.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            PriceCard(store)
            StepsCard()
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
private fun WelcomeHero(
    onDashboard: (() -> Unit)?,
    onLogin: () -> Unit,
    onOrder: () -> Unit,
) {
    // Children of this Box are drawn in order: glow, dot pattern, content, then the wave pinned to
    // the bottom edge on top of everything.
    Box(Modifier.fillMaxWidth().background(PrintTheme.teal900)) {
        // Warm glow bleeding in from the left edge.
        Box(
            Modifier
                .size(420.dp)
                .offset(x = (-150).dp, y = 10.dp)
                .background(
                    Brush.radialGradient(listOf(PrintTheme.brand500.copy(alpha = 0.45f), Color.Transparent)),
                    CircleShape,
                ),
        )
        // matchParentSize makes the dots cover the hero's measured size without changing that
        // size.
        PLDots(color = Color.White.copy(alpha = 0.10f), modifier = Modifier.matchParentSize())

        // The 44 dp bottom padding leaves room for the 36 dp wave drawn over the bottom edge, so
        // the wave does not cover the polaroids.
        Column(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 20.dp)
                .padding(top = 16.dp, bottom = 44.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PLWordmark(size = 34.dp, textSize = 20, iris = true)
                // The weighted spacer takes all free width, pushing the pill button to the right
                // edge.
                Spacer(Modifier.weight(1f))
                // Text, icon and description all depend on whether onDashboard is set. In onClick,
                // onDashboard?.invoke() gives Unit when a callback exists, so the elvis runs
                // onLogin only when onDashboard is null.
                HeroPillButton(
                    text = if (onDashboard != null) "Dashboard" else "Prijava",
                    icon = if (onDashboard != null) Icons.Filled.GridView else Icons.Filled.AccountCircle,
                    description = if (onDashboard != null) "Nazaj na Dashboard" else "Prijava",
                    onClick = { onDashboard?.invoke() ?: onLogin() },
                )
            }

            Box(Modifier.padding(top = 6.dp)) {
                PLSticker("Tisk fotografij", Icons.Filled.Print, Color.White, PrintTheme.ink)
            }

            Text(
                "Vaše fotografije\nna pravem papirju",
                color = Color.White,
                style = PrintTheme.display(34).copy(lineHeight = 36.sp),
            )

            Text(
                "Izberite slike iz galerije na telefonu, mi jih natisnemo v formatu 10 × 15 cm in pošljemo na vaš dom.",
                color = Color.White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodyMedium,
            )

            Text(
                "Preprosto. Zabavno. Nepozabno.",
                color = PrintTheme.brand300,
                style = PrintTheme.display(15, FontWeight.SemiBold),
            )

            Box(Modifier.padding(top = 4.dp)) {
                PrintSubmitButton("Naroči tisk fotografij", onClick = onOrder)
            }

            PolaroidStrip(Modifier.padding(top = 6.dp))
        }

        // Wave edge into the page background.
        PLWave(
            color = PrintTheme.background,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(36.dp),
        )
    }
}

@Composable
private fun HeroPillButton(text: String, icon: ImageVector, description: String, onClick: () -> Unit) {
    // The description sits on the whole row while the icon's contentDescription is null, so screen
    // readers announce the button once. RoundedCornerShape(50) means 50 percent corners, a full
    // pill. Padding comes after clickable, so the padded area is part of the touch target.
    Row(
        Modifier
            .semantics { contentDescription = description }
            .background(Color.White.copy(alpha = 0.14f), RoundedCornerShape(50))
            .border(1.dp, Color.White.copy(alpha = 0.28f), RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
        Text(text, color = Color.White, style = PrintTheme.display(14, FontWeight.SemiBold))
    }
}

@Composable
private fun PolaroidStrip(modifier: Modifier = Modifier) {
    // The negative 6 dp spacing makes neighbouring polaroids overlap slightly, and
    // CenterHorizontally centres the group in the full width.
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy((-6).dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Rotations of -5, 3 and 6 degrees give the three photos different tilts.
        HeroPolaroid(Icons.Filled.PhotoLibrary, "Iz galerije", -5f, PrintTheme.brand200)
        // Middle photo sits slightly higher than the other two.
        Box(Modifier.offset(y = (-10).dp)) {
            // offset moves only where the photo is drawn, not its layout slot, so raising it 10 dp
            // does not change the row's height.
            HeroPolaroid(Icons.Filled.Print, "Natisnemo", 3f, PrintTheme.cream200)
        }
        HeroPolaroid(Icons.Filled.Email, "Na vaš dom", 6f, PrintTheme.brand100)
    }
}

@Composable
private fun HeroPolaroid(icon: ImageVector, label: String, rotation: Float, color: Color) {
    // Each photo is a fixed 88 by 66 dp coloured block with a centred icon, so all three polaroids
    // are the same size whatever their caption.
    PLPolaroid(rotation = rotation, caption = label) {
        Box(
            Modifier.size(88.dp, 66.dp).background(color),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(26.dp), tint = PrintTheme.brand700)
        }
    }
}

@Composable
private fun PriceCard(store: PrintOrderStore) {
    PLCard(padding = 18.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Box {
                PLSticker("Cenik", backgroundColor = PrintTheme.brand400)
            }

            // Branch order matters: loaded pricing is shown even if an error is also set, and the
            // spinner appears only when neither field is set.
            val pricing = store.pricing
            val error = store.pricingError
            if (pricing != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    Text(
                        PrintFormat.money(pricing.unitPriceCents, pricing.currency),
                        color = PrintTheme.ink,
                        style = PrintTheme.display(40),
                    )
                    Text(
                        "na sliko ${pricing.formatLabel}",
                        modifier = Modifier.padding(bottom = 8.dp),
                        color = PrintTheme.inkSoft,
                        style = PrintTheme.display(15, FontWeight.SemiBold),
                    )
                }
                // The tier is chosen by the lowest minPrints, not the lowest price. With tiers
                // (minPrints 1, 250 cents) and (minPrints 20, 450 cents), the first is picked and
                // its 250 cents are shown as the starting shipping price. An empty tier list gives
                // null and the fallback text.
                val tier = pricing.tiers.minByOrNull { it.minPrints }
                if (tier != null) {
                    Text(
                        "Poštnina od ${PrintFormat.money(tier.priceCents, pricing.currency)}, " +
                            "odvisno od števila slik. Vse cene vključujejo DDV.",
                        color = PrintTheme.muted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    // Used when pricing loaded but lists no shipping tiers, so no starting
                    // shipping amount can be shown.
                    Text(
                        "Poštnina po ceniku Pošte Slovenije; končni znesek vidite pred oddajo.",
                        color = PrintTheme.muted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            } else if (error != null) {
                // The store's error value is put straight into the message in parentheses.
                Text(
                    "Cenik trenutno ni dosegljiv ($error).",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                CircularProgressIndicator(Modifier.size(22.dp), color = PrintTheme.brand600, strokeWidth = 2.dp)
            }
        }
    }
}

@Composable
private fun StepsCard() {
    PLCard(padding = 18.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Box { PLSticker("Kako deluje", null, PrintTheme.brand400, Color.Transparent, 2f) }
            // Step numbers are passed in explicitly, so the order of these calls and the numbers
            // must be kept in step.
            StepRow(1, "V brskalniku izberete slike", "Katere si želite natisniti iz galerije")
            StepRow(2, "Primite povezavo na e-pošto", "Nato v app plačate in oddate naročilo")
            StepRow(3, "Naročilo v app ali na straneh spremljate", "Od priprave do oddaje pošiljke")
        }
    }
}

@Composable
private fun StepRow(number: Int, title: String, subtitle: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Rotation alternates with parity: odd steps tilt -4 degrees and even steps +4, so steps 1
        // and 3 lean one way and step 2 the other.
        Box(
            Modifier
                .size(30.dp)
                .rotate(if (number % 2 == 0) 4f else -4f)
                .background(PrintTheme.brand400, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(number.toString(), color = PrintTheme.ink, style = PrintTheme.display(14))
        }
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, color = PrintTheme.ink, style = PrintTheme.display(16, FontWeight.SemiBold))
            Text(subtitle, color = PrintTheme.muted, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
