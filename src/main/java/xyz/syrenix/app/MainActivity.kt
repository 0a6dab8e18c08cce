/*
 * MainActivity starts the app. It handles sign-in deep links and asks for notification permission
 * on API 33 and above. It then turns the preference, network, sync, class and offline-summary
 * flows into Compose state. Nothing is drawn until the stored preferences have been read; after
 * that, StartupDownloadScreen shows until onboarding is done, and then MainAppShell shows.
 * MainAppShell refreshes the user's metadata and flushes queued offline actions while signed in
 * and online, and hosts the drawer, the bottom bar and the route content. The top-level helpers
 * below handle navigation and the keyboard-aware bottom bar.
 */
package xyz.syrenix.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.ui.components.T20FloatingBottomNavBar
import xyz.syrenix.app.ui.components.T20NavigationDrawerSheet
import xyz.syrenix.app.ui.screens.T20AiVideoContext
import xyz.syrenix.app.data.local.OfflineSummaryCounts
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.ui.screens.StartupDownloadScreen
import xyz.syrenix.app.ui.theme.SyreNixTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val app = application as SyreNixApp

        // Links are handled only on a fresh start, so a recreated activity (for example after
        // rotation) does not handle the same launch link twice; links that arrive later come
        // through onNewIntent.
        if (savedInstanceState == null) handleAuthDeepLink(intent, app)

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        )
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)

        setContent {
            // Until the preferences flow emits, this holds a default UserPrefsState, which is why
            // the prefsLoaded gate below exists.
            val prefsState by app.prefs.state.collectAsState(UserPrefsState())
            val isOnline by app.networkMonitor.isOnline.collectAsState()
            val syncState by app.syncRepository.progress.collectAsState()
            val classes by app.database.dao().observeClasses().collectAsState(emptyList())
            // All-zero counts stand in until the database emits its first summary.
            val summary by app.database.dao().observeOfflineSummary()
                .collectAsState(
                    OfflineSummaryCounts(0, 0, 0, 0, 0, 0),
                )
            var prefsLoaded by remember { mutableStateOf(false) }

            // Wait until the stored preferences have been read before showing any screen
            LaunchedEffect(Unit) {
                // current() suspends until the stored preferences are read, so prefsLoaded turns
                // true only after real values exist.
                app.prefs.current()
                prefsLoaded = true
            }
            // This effect runs again whenever one of its three keys changes, so coming back online
            // after onboarding starts another delta-sync check.
            LaunchedEffect(prefsLoaded, prefsState.onboardingDone, isOnline) {
                if (prefsLoaded && prefsState.onboardingDone && isOnline) {
                    app.syncRepository.backgroundDeltaSyncIfNeeded()
                }
            }

            SyreNixTheme(prefsState.themeMode, prefsState.fontScale) {
                if (!prefsLoaded) {
                    // While preferences load, the theme has empty content; this avoids briefly
                    // showing onboarding based on default values.
                    return@SyreNixTheme
                }
                if (!prefsState.onboardingDone) {
                    StartupDownloadScreen(
                        classes,
                        syncState,
                        app.syncRepository,
                        isOnline,
                        { },
                    )
                } else {
                    MainAppShell(
                        app,
                        prefsState,
                        summary,
                        syncState,
                        isOnline,
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the activity intent means later reads of intent see this link, not the
        // original launch one.
        setIntent(intent)
        handleAuthDeepLink(intent, application as SyreNixApp)
    }

    private fun handleAuthDeepLink(intent: Intent?, app: SyreNixApp) {
        val data = intent?.data ?: return
        if (data.scheme != "syrenix" || data.host != "auth") return
        val err = data.getQueryParameter("error")
        // An error parameter is shown as a toast and ends handling, even if a token is also
        // present.
        if (!err.isNullOrBlank()) {
            Toast.makeText(this, err, Toast.LENGTH_LONG).show()
            return
        }
        val token = data.getQueryParameter("token") ?: ""
        // A link with a missing or blank token does nothing.
        if (token.isBlank()) return
        // A missing or blank name falls back to a fixed default display name, while a missing
        // email becomes an empty string.
        val name = data.getQueryParameter("name").orEmpty().ifBlank { "শিক্ষার্থী" }
        val email = data.getQueryParameter("email").orEmpty()
        // Reading the current preferences suspends, so the auth check and save run on the
        // activity's lifecycle scope.
        lifecycleScope.launch {
            // Google sign-in opens only while signed out, so a link never replaces a signed-in account.
            if (app.prefs.current().authToken.isNotBlank()) return@launch
            app.prefs.setAuth(token, name, email)
            Toast.makeText(this@MainActivity, "স্বাগতম, $name! লগইন সফল হয়েছে।", Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * The signed-in shell: the drawer, the bottom bar on the five tab routes, and the NavHost of
 * MainAppShellScaffoldContent.
 */
@Composable
fun MainAppShell(
    app: SyreNixApp,
    prefsState: UserPrefsState,
    summary: OfflineSummaryCounts,
    syncState: SyncProgressState,
    isOnline: Boolean,
) {
    val navController = rememberNavController()
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // Reading the back stack as state recomposes the shell on each navigation; before any
    // destination exists the route falls back to "home".
    val backStackEntry = navController.currentBackStackEntryAsState().value
    val currentRoute = backStackEntry?.destination?.route ?: "home"
    val dao = app.database.dao()

    // Screens can set this to hide the bottom bar while they show full-screen content; the effect
    // keyed on currentRoute clears it on every route change.
    val fullScreenOverlayActive = remember { mutableStateOf(false) }
    // Holds the video context handed to the "t20_ai_video" route, set by openT20AiForVideo before
    // it navigates.
    val pendingAiVideoCtx = remember { mutableStateOf<T20AiVideoContext?>(null) }

    // When signed in and online, refresh the user's metadata and flush queued offline actions.
    LaunchedEffect(prefsState.authToken, isOnline) {
        if (prefsState.authToken.isNotBlank() && isOnline) {
            // Each call is wrapped in its own runCatching, so a failed or throwing getMe does not
            // stop the pending-action flush below.
            runCatching {
                val response = app.api.getMe()
                val me = response.body()?.user
                if (response.isSuccessful && me != null) {
                    // Metadata is saved only for a successful response with a user body; admins
                    // are also stored as able to moderate AI.
                    app.prefs.setUserMeta(
                        userId = me.id,
                        name = me.name,
                        email = me.email,
                        isAdmin = me.isAdmin,
                        canModerateAi = me.canModerateAi || me.isAdmin
                    )
                }
            }
            runCatching {
                OfflineSyncStore.flushPendingActions(dao, app.api, prefsState.authToken)
            }
        }
    }

    LaunchedEffect(currentRoute) {
        fullScreenOverlayActive.value = false
    }

    val bottomBarRoutes = remember {
        setOf("home", "live_exams", "t20_ai", "question_banks", "study_tracker")
    }
    // For example, on "live_exams" with no overlay the bar shows; on any route outside the set, or
    // while an overlay is active, it is hidden.
    val showBottomBarBase = currentRoute in bottomBarRoutes && !fullScreenOverlayActive.value

    ModalNavigationDrawer(
        drawerState = drawerState,
        modifier = Modifier.fillMaxSize(),
        drawerContent = {
            T20NavigationDrawerSheet(
                currentRoute = currentRoute,
                prefs = prefsState,
                summary = summary,
                syncState = syncState,
                isOnline = isOnline,
                onClose = { scope.launch { drawerState.close() } },
                onNavigate = { route -> navigateTop(scope, navController, drawerState, route) },
                onSyncNow = { scope.launch { closeDrawerAndSync(drawerState, app, prefsState) } },
            )
        }
    ) {
        // With zero content window insets, the Scaffold applies no system insets itself;
        // MainAppShellScaffoldContent returns a function that is then called with the Scaffold
        // padding.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            contentWindowInsets = WindowInsets(0),
            bottomBar = {
                mainAppShellBottomBar(showBottomBarBase, currentRoute, scope, drawerState, navController)
            },
        ) { innerPadding ->
            MainAppShellScaffoldContent(
                navController, prefsState, dao, app, syncState, isOnline, scope, drawerState, summary,
                pendingAiVideoCtx, fullScreenOverlayActive,
            )(innerPadding)
        }
    }
}

fun openT20AiForVideo(
    navController: NavHostController,
    pendingAiVideoCtx: MutableState<T20AiVideoContext?>,
    ctx: T20AiVideoContext,
) {
    // The context is stored before navigating, so the destination can read it as soon as it opens;
    // launchSingleTop stops a second copy being pushed if the route is already on top.
    pendingAiVideoCtx.value = ctx
    navController.navigate("t20_ai_video") {
        launchSingleTop = true
    }
}

// Closes the drawer and navigates to a top-level route; going home clears the back stack up to home.
fun navigateTop(scope: CoroutineScope, navController: NavHostController, drawerState: DrawerState, route: String) {
    // The drawer close animates in its own coroutine, so navigation does not wait for it.
    scope.launch { drawerState.close() }
    navController.navigate(route) {
        launchSingleTop = true
        if (route == "home") {
            // Going home pops everything up to and including the old home entry and then pushes a
            // fresh one, so home ends up alone at the base of the stack.
            popUpTo("home") { inclusive = true }
        }
    }
}

@Composable
fun ImeAwareDockedBottomBar(
    currentRoute: String?,
    onNavigate: (String) -> Unit
) {
    // The IME bottom inset is in pixels and is greater than zero while the soft keyboard is shown.
    val imeBottom = WindowInsets.ime.getBottom(LocalDensity.current)
    val keyboardActive = imeBottom > 0
    // The floating bar is dropped entirely while the keyboard is open, and a null route is shown
    // as "home".
    if (!keyboardActive) {
        T20FloatingBottomNavBar(
            currentRoute = currentRoute ?: "home",
            onNavigate = onNavigate
        )
    }
}
