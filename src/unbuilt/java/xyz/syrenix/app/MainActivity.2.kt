/*
 * Builds the app's signed-in shell, a modal drawer around a scaffold whose NavHost maps each route
 * to a screen. Navigation controller, drawer state and coroutine scope are remembered once and
 * shared by the drawer, the bottom bar and every destination. Two pieces of shared state span
 * destinations: a full-screen flag that hides the bottom bar, and a pending video context that the
 * AI video route reads. An effect tied to the auth token and connectivity refreshes user metadata
 * and flushes queued offline actions. The bottom bar is dropped while the soft keyboard is open.
 */
package xyz.syrenix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.OfflineSummaryCounts
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.ui.components.T20FloatingBottomNavBar
import xyz.syrenix.app.ui.components.T20NavigationDrawerSheet
import xyz.syrenix.app.ui.screens.T20AiVideoContext

@Composable
private fun MainAppShell(
    app: SyreNixApp,
    prefsState: UserPrefsState,
    counts: OfflineSummaryCounts,
    syncState: SyncProgressState,
    isOnline: Boolean
) {
    // Remembered so the back stack, drawer and scope survive recomposition; every lambda below
    // closes over these same instances.
    val controller = rememberNavController()
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // Reading the back stack as state makes the whole shell recompose on each navigation, which
    // keeps currentRoute, the drawer highlight and bottom-bar visibility in step.
    val backStackEntry = controller.currentBackStackEntryAsState().value
    // Before the NavHost has placed its first entry there is no destination, so the route falls
    // back to "home" and the bottom bar can show on the first frame.
    val currentRoute = backStackEntry?.destination?.route ?: "home"
    val dao = app.database.dao()

    // Set to true only by the note video destination while it is composed, and read below to hide
    // the bottom bar.
    val fullScreenOverlayActive = remember { mutableStateOf(false) }
    // Written by openT20AiForVideo before it navigates and read by the AI video destination;
    // setting it back to null is what makes that destination leave.
    val pendingAiVideoCtx = remember { mutableStateOf<T20AiVideoContext?>(null) }

    // The context is stored before navigate is called, so the video destination finds it on its
    // first composition; launchSingleTop stops a second copy from being pushed when that route is
    // already on top.
    fun openT20AiForVideo(ctx: T20AiVideoContext) {
        pendingAiVideoCtx.value = ctx
        controller.navigate("t20_ai_video") {
            launchSingleTop = true
        }
    }

    // Closes the drawer and navigates to a top-level route; going home clears the back stack up to home.
    fun navigateTop(route: String) {
        // The drawer close suspends, so it runs in the scope while navigation happens at once,
        // without waiting for the animation.
        scope.launch { drawerState.close() }
        controller.navigate(route) {
            launchSingleTop = true
            // For "home", popUpTo with inclusive removes every entry up to and including the old
            // home, and the new home then sits alone at the root.
            if (route == "home") {
                popUpTo("home") { inclusive = true }
            }
        }
    }

    // When signed in and online, refresh the user's metadata and flush queued offline actions.
    LaunchedEffect(prefsState.authToken, isOnline) {
        // Keyed on token and connectivity: a change in either cancels the running block and starts
        // it again, and nothing runs while signed out or offline.
        if (prefsState.authToken.isNotBlank() && isOnline) {
            // Kept apart from the flush below, so a failed or throwing profile call still lets
            // queued actions be sent.
            runCatching {
                val response = app.api.getMe()
                val me = response.body()?.user
                if (response.isSuccessful && me != null) {
                    // An admin always gets canModerateAi true, whatever the server sends for that
                    // field.
                    app.prefs.setUserMeta(
                        userId = me.id,
                        userName = me.name,
                        userEmail = me.email,
                        isAdmin = me.isAdmin,
                        canModerateAi = me.canModerateAi || me.isAdmin
                    )
                }
            }
            runCatching {
                // Uses the token captured when this effect started; a new token restarts the
                // effect with the new value.
                OfflineSyncStore.flushPendingActions(dao, app.api, prefsState.authToken)
            }
        }
    }

    // Each route change resets the full-screen flag, so it can't stay true and hide the bar on a
    // later screen.
    LaunchedEffect(currentRoute) {
        fullScreenOverlayActive.value = false
    }

    // These literal route strings are matched against currentRoute; any route outside this set
    // shows no bottom bar.
    val bottomBarRoutes = remember {
        setOf("home", "live_exams", "t20_ai", "question_banks", "study_tracker")
    }
    // For example, on "home" with the flag false the bar shows, and on "wallet" or during a note
    // video it does not.
    val showBottomBarBase = currentRoute in bottomBarRoutes && !fullScreenOverlayActive.value

    ModalNavigationDrawer(
        drawerState = drawerState,
        modifier = Modifier.fillMaxSize(),
        drawerContent = {
            T20NavigationDrawerSheet(
                currentRoute = currentRoute,
                prefsState = prefsState,
                counts = counts,
                syncState = syncState,
                isOnline = isOnline,
                onCloseDrawer = { scope.launch { drawerState.close() } },
                onNavigateTop = ::navigateTop,
                onSyncNow = {
                    scope.launch {
                        // Both calls run in one coroutine, so the drawer closes only after the
                        // notes sync has returned.
                        runNotesCloudSync(app, prefsState)
                        drawerState.close()
                    }
                }
            )
        }
    ) {
        // WindowInsets(0) makes the scaffold add no system-bar insets, so innerPadding reflects
        // only the bottom bar.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            contentWindowInsets = WindowInsets(0),
            bottomBar = {
                if (showBottomBarBase) {
                    // Shares navigateTop with the drawer, so a tab tap also closes the drawer and
                    // resets the stack when it targets home.
                    ImeAwareDockedBottomBar(
                        currentRoute = currentRoute,
                        onNavigate = ::navigateTop
                    )
                }
            }
        ) { innerPadding ->
            NavHost(
                navController = controller,
                startDestination = Routes.Home,
                modifier = Modifier.padding(innerPadding)
            ) {
                composable(Routes.Home) {
                    HomeScreen(
                        onOpenDrawer = { scope.launch { drawerState.open() } },
                        onLogout = {
                            scope.launch {
                                // This logout clears only the stored auth; the Settings logout
                                // also wipes offline data.
                                app.prefs.clearAuth()
                            }
                        }
                    )
                }
                composable(Routes.LiveExams) {
                    // Starting an exam pushes its route on top of this list, so closing the exam
                    // pops back here.
                    LiveExamsScreen(
                        onOpenDrawer = { scope.launch { drawerState.open() } },
                        onStartExam = { exam ->
                            controller.navigate(Routes.examTakeRoute(exam.id))
                        }
                    )
                }
                composable(Routes.DiscussionForum) {
                    DiscussionForumScreen(onOpenDrawer = { scope.launch { drawerState.open() } })
                }

                composable(Routes.T20Ai) {
                    T20AIScreen(
                        onOpenDrawer = { scope.launch { drawerState.open() } },
                        apiSessionToken = prefsState.authToken,
                        onOpenWallet = { controller.navigate(Routes.Wallet) },
                        onOpenT20AiForVideo = ::openT20AiForVideo
                    )
                }
                // Holds three exits that leave this entry off the back stack: back, close and a
                // missing context.
                composable(Routes.T20AiVideo) { entry ->
                    BackHandler(enabled = true) {
                        // Clearing the context before navigating home also triggers the effect
                        // below, which then sees another entry on top and does nothing.
                        pendingAiVideoCtx.value = null
                        controller.navigate(Routes.Home) {
                            launchSingleTop = true
                            popUpTo(Routes.T20AiVideo) { inclusive = true }
                        }
                    }
                    // Gets null when the route is reached without openT20AiForVideo, and the
                    // effect below then redirects to the T20 AI route.
                    T20AiVideoScreen(
                        context = pendingAiVideoCtx.value,
                        onClose = {
                            pendingAiVideoCtx.value = null
                            controller.navigate(Routes.Home) {
                                launchSingleTop = true
                                popUpTo(Routes.T20AiVideo) { inclusive = true }
                            }
                        }
                    )
                    // Acts only while this entry is still on top. After the back handler has
                    // navigated home, currentBackStackEntry is the home entry, the id check fails,
                    // and no second navigation is made.
                    LaunchedEffect(pendingAiVideoCtx.value) {
                        if (pendingAiVideoCtx.value == null && controller.currentBackStackEntry?.id == entry.id) {
                            controller.navigate(Routes.T20Ai) {
                                launchSingleTop = true
                                popUpTo(Routes.T20AiVideo) { inclusive = true }
                            }
                        }
                    }
                }
                composable(Routes.StudyTracker) {
                    // A blank token is passed as a null session, so the screen can tell a
                    // signed-out user apart.
                    StudyTrackerScreen(
                        onOpenDrawer = { scope.launch { drawerState.open() } },
                        isAdmin = prefsState.isAdmin,
                        authSession = prefsState.authToken.takeIf { it.isNotBlank() },
                        apiBaseUrl = prefsState.apiBaseUrl,
                        api = app.api,
                        db = app.database
                    )
                }
                composable(Routes.QuestionBanks) {
                    QuestionBanksScreen(onOpenDrawer = { scope.launch { drawerState.open() } })
                }
                // A missing argument turns into an empty slug, never null.
                composable("mcqs/{categorySlug}") { backStackItem ->
                    val categorySlug = backStackItem.arguments?.getString("categorySlug").orEmpty()
                    McqListScreen(
                        slug = categorySlug,
                        onBack = { controller.popBackStack() },
                        isAdmin = prefsState.isAdmin,
                        authSession = prefsState.authToken.takeIf { it.isNotBlank() },
                        apiBaseUrl = prefsState.apiBaseUrl,
                        api = app.api,
                        onOpenWallet = { controller.navigate(Routes.Wallet) },
                        onOpenT20AiForVideo = ::openT20AiForVideo
                    )
                }
                composable("book/{bookId}") { backStackItem ->
                    val bookId = backStackItem.arguments?.getString("bookId").orEmpty()
                    BookDetailScreen(
                        bookId = bookId,
                        onBack = { controller.popBackStack() }
                    )
                }
                composable(Routes.Notes) {
                    NotesScreen(
                        onOpenDrawer = { scope.launch { drawerState.open() } },
                        onOpenVideo = { id ->
                            controller.navigate(Routes.noteVideoRoute(id))
                        }
                    )
                }
                composable("note/{noteId}") { entry ->
                    val noteId = entry.arguments?.getString("noteId").orEmpty()
                    NoteEditorScreen(
                        noteId = noteId,
                        onClose = { controller.popBackStack() }
                    )
                }
                // Back presses here are consumed and only clear the overlay flag; popping the
                // screen goes through onBack.
                composable("note_video/{videoId}") { entry ->
                    BackHandler(enabled = true) { fullScreenOverlayActive.value = false }
                    // Keyed on Unit, so it sets the flag once on entering and clears it when the
                    // destination leaves composition.
                    DisposableEffect(Unit) {
                        fullScreenOverlayActive.value = true
                        onDispose { fullScreenOverlayActive.value = false }
                    }
                    val videoId = entry.arguments?.getString("videoId").orEmpty()
                    NoteVideoScreen(
                        videoId = videoId,
                        onBack = { controller.popBackStack() }
                    )
                }
                composable("result/{resultId}") { entry ->
                    val resultId = entry.arguments?.getString("resultId").orEmpty()
                    // A result screen is reached from an exam through onOpenResult below.
                    ResultResponseScreen(
                        resultId = resultId,
                        onBack = { controller.popBackStack() },
                        onReExam = { sourceExamId ->
                            controller.navigate(Routes.examTakeRoute(sourceExamId)) {
                                launchSingleTop = true
                                // Pops every entry above the start destination, but not the start
                                // itself, before pushing the exam. For example, start, exam and
                                // result become start and the new exam.
                                popUpTo(controller.graph.startDestinationId) {
                                    inclusive = false
                                }
                            }
                        }
                    )
                }
                composable(Routes.Wallet) {
                    WalletScreen(
                        onBack = { controller.popBackStack() },
                        authToken = prefsState.authToken,
                        onOpenDrawer = { scope.launch { drawerState.open() } }
                    )
                }
                composable(Routes.Settings) {
                    SettingsScreen(
                        authToken = prefsState.authToken,
                        onOpenDrawer = { scope.launch { drawerState.open() } },
                        onLogout = {
                            scope.launch {
                                // Auth is cleared first and offline data second, inside one
                                // coroutine, so the two steps never interleave.
                                app.prefs.clearAuth()
                                OfflineSyncStore.clearAllForAccountSwitch(dao)
                            }
                        }
                    )
                }
                composable(Routes.Admin) {
                    AdminScreen(
                        onOpenDrawer = { scope.launch { drawerState.open() } },
                        authToken = prefsState.authToken,
                        apiBaseUrl = prefsState.apiBaseUrl,
                        apiService = app.api
                    )
                }
                composable("admin_chats/{userId}") { entry ->
                    val userId = entry.arguments?.getString("userId").orEmpty()
                    AdminChatHistoryScreen(
                        userId = userId,
                        onBack = { controller.popBackStack() },
                        apiService = app.api
                    )
                }
                composable(Routes.Support) {
                    SupportScreen(
                        authToken = prefsState.authToken,
                        onOpenDrawer = { scope.launch { drawerState.open() } }
                    )
                }
                composable("exam/{examId}") { entry ->
                    val examId = entry.arguments?.getString("examId").orEmpty()
                    // authToken and authSession get the same value, null when the token is blank.
                    ExamTakeScreen(
                        examId = examId,
                        onClose = { controller.popBackStack() },
                        apiService = app.api,
                        authToken = prefsState.authToken.takeIf { it.isNotBlank() },
                        db = app.database,
                        isAdmin = prefsState.isAdmin,
                        authSession = prefsState.authToken.takeIf { it.isNotBlank() },
                        apiBaseUrl = prefsState.apiBaseUrl,
                        onOpenWallet = { controller.navigate(Routes.Wallet) },
                        onOpenT20AiForVideo = ::openT20AiForVideo,
                        onOpenResult = { resultId ->
                            val targetResultId = resultId?.trim().orEmpty()
                            if (targetResultId.isNotEmpty()) {
                                // launchSingleTop keeps a repeated call from stacking two copies
                                // of the same result route.
                                controller.navigate(Routes.resultViewRoute(targetResultId)) {
                                    launchSingleTop = true
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Draws the floating nav bar only while the soft keyboard is hidden, so the bar does not sit above
 * the keyboard.
 */
@Composable
private fun ImeAwareDockedBottomBar(
    currentRoute: String,
    onNavigate: (String) -> Unit
) {
    // The IME inset is read in pixels for the current density; it is zero whenever no keyboard is
    // shown.
    val imeBottom = WindowInsets.ime.getBottom(LocalDensity.current)
    // Any positive inset counts as the keyboard being open, even during its show or hide
    // animation.
    val keyboardActive = imeBottom > 0
    if (!keyboardActive) {
        T20FloatingBottomNavBar(
            currentRoute = currentRoute,
            onNavigate = onNavigate
        )
    }
}
