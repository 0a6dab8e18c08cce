/*
 * Builds the app's whole navigation graph as a composable that fits into a scaffold's content
 * slot. The shell creates one instance with the shared controller, preferences, DAO, app object,
 * sync state, connectivity flag, coroutine scope, drawer state, offline summary and two mutable
 * holders. The scaffold then invokes it with its inner padding. Each destination builds a route
 * object from only the values it needs and renders it. The same `MutableState` holders go to
 * several routes, so a value written on one screen can be read on another after navigating.
 */
package xyz.syrenix.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.OfflineSummaryCounts
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.sync.SyncProgressState
import xyz.syrenix.app.ui.screens.T20AiVideoContext

internal class MainAppShellScaffoldContent(
    private val navController: NavHostController,
    private val prefsState: UserPrefsState,
    private val dao: T20Dao,
    private val app: SyreNixApp,
    private val syncState: SyncProgressState,
    private val isOnline: Boolean,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val summary: OfflineSummaryCounts,
    private val pendingAiVideoCtx: MutableState<T20AiVideoContext?>,
    private val fullScreenOverlayActive: MutableState<Boolean>,
) : @Composable (PaddingValues) -> Unit {
    /**
     * Draws the navigation host inside the scaffold's padding. It registers every route on each
     * call, and the `NavHost` then shows the destination on top of the controller's back stack.
     */
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // Applying `innerPadding` after `fillMaxSize` keeps every destination inside the area the
        // scaffold leaves free of its bars. "home" is the destination shown when the back stack is
        // first created.
        NavHost(
            navController = navController,
            startDestination = "home",
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // The home route is the only one given every shared value except `summary`. That
            // includes `syncState`, which only this route and "manage_classes" receive.
            composable("home") {
                // Each route object is built anew whenever this destination's content recomposes.
                // It is then called with `this`, the `AnimatedContentScope` receiver of the
                // `composable` lambda, and `it`, the current `NavBackStackEntry`. The route reads
                // its arguments from that entry.
                MainAppShellHomeRoute(
                    prefsState = prefsState,
                    dao = dao,
                    app = app,
                    syncState = syncState,
                    isOnline = isOnline,
                    scope = scope,
                    drawerState = drawerState,
                    navController = navController,
                    pendingAiVideoCtx = pendingAiVideoCtx,
                    fullScreenOverlayActive = fullScreenOverlayActive,
                )(this, it)

            }

            // `subjectId` is typed as `IntType`, so "subject/12" puts the integer 12 into the
            // entry's arguments. A segment that is not an integer does not parse as this argument.
            composable(
                "subject/{subjectId}",
                arguments = listOf(navArgument("subjectId") { type = NavType.IntType }),
            ) {
                SubjectDetailRoute(
                    dao = dao,
                    navController = navController,
                    scope = scope,
                    drawerState = drawerState,
                )(this, it)
            }

            // Practice is keyed by chapter. The same `chapterId` argument name is reused by
            // "flashcards/{chapterId}", but each route reads it from its own back stack entry.
            composable(
                "mcq/{chapterId}",
                arguments = listOf(navArgument("chapterId") { type = NavType.IntType }),
            ) {
                McqPracticeRoute(
                    dao = dao,
                    app = app,
                    navController = navController,
                )(this, it)
            }

            composable(
                "note/{noteId}",
                arguments = listOf(navArgument("noteId") { type = NavType.IntType }),
            ) {
                NoteReaderRoute(
                    dao = dao,
                    app = app,
                    prefsState = prefsState,
                    navController = navController,
                )(this, it)
            }

            // The list of question banks. A single bank opens under "qb/{qbId}", whose route gets
            // only the DAO and controller and no drawer.
            composable("question_banks") {
                QuestionBankRoute(
                    dao = dao,
                    scope = scope,
                    drawerState = drawerState,
                    navController = navController,
                )(this, it)
            }

            composable(
                "qb/{qbId}",
                arguments = listOf(navArgument("qbId") { type = NavType.IntType }),
            ) {
                MainAppShellQuestionBankRoute(
                    dao = dao,
                    navController = navController,
                )(this, it)
            }

            // The model test list gets the drawer and scope. The single exam at "mt/{mtId}" gets
            // only the DAO and controller.
            composable("model_tests") {
                MainAppShellModelTestListRoute(
                    dao = dao,
                    scope = scope,
                    drawerState = drawerState,
                    navController = navController,
                )(this, it)
            }

            composable(
                "mt/{mtId}",
                arguments = listOf(navArgument("mtId") { type = NavType.IntType }),
            ) {
                MainAppShellModelTestExamRoute(
                    dao = dao,
                    navController = navController,
                )(this, it)
            }

            // Self test receives no `navController`, so this route cannot navigate through the
            // shared controller.
            composable("self_test") {
                SelfTestNavContent(
                    dao = dao,
                    app = app,
                    scope = scope,
                    drawerState = drawerState,
                )(this, it)
            }

            // Live exams, AI, AI video, study tracker and PDF library all share the one
            // `fullScreenOverlayActive` holder, so a flag set by one of them stays set when
            // another is shown.
            composable("live_exams") {
                LiveExamNavContent(
                    dao = dao,
                    app = app,
                    prefsState = prefsState,
                    isOnline = isOnline,
                    scope = scope,
                    drawerState = drawerState,
                    navController = navController,
                    fullScreenOverlayActive = fullScreenOverlayActive,
                )(this, it)
            }

            composable("t20_ai") {
                T20AiNavContent(
                    dao = dao,
                    app = app,
                    prefsState = prefsState,
                    isOnline = isOnline,
                    scope = scope,
                    drawerState = drawerState,
                    navController = navController,
                    fullScreenOverlayActive = fullScreenOverlayActive,
                )(this, it)
            }

            // The AI video route receives `pendingAiVideoCtx`, the holder also passed to home,
            // study tracker and videos. A context stored there before navigating is what this
            // route can read on arrival.
            composable("t20_ai_video") {
                AiScreenComposable(
                    dao = dao,
                    app = app,
                    prefsState = prefsState,
                    isOnline = isOnline,
                    navController = navController,
                    pendingAiVideoCtx = pendingAiVideoCtx,
                    fullScreenOverlayActive = fullScreenOverlayActive,
                )(this, it)
            }

            // "flashcards" and "flashcards/{chapterId}" are distinct patterns. Navigating to
            // "flashcards" matches only this argument-less route, and "flashcards/7" matches only
            // the chapter route.
            composable("flashcards") {
                FlashcardComposable(
                    dao = dao,
                    app = app,
                    navController = navController,
                )(this, it)
            }

            composable(
                "flashcards/{chapterId}",
                arguments = listOf(navArgument("chapterId") { type = NavType.IntType }),
            ) {
                FlashcardByChapterComposable(
                    dao = dao,
                    app = app,
                    navController = navController,
                )(this, it)
            }

            composable("study_tracker") {
                StudyTrackerComposable(
                    dao = dao,
                    app = app,
                    prefsState = prefsState,
                    isOnline = isOnline,
                    scope = scope,
                    drawerState = drawerState,
                    navController = navController,
                    pendingAiVideoCtx = pendingAiVideoCtx,
                    fullScreenOverlayActive = fullScreenOverlayActive,
                )(this, it)
            }

            composable("focus_shield") {
                FocusShieldRoute(
                    app = app,
                    prefsState = prefsState,
                    isOnline = isOnline,
                    scope = scope,
                    drawerState = drawerState,
                )(this, it)
            }

            composable("revision") {
                RevisionDeckRoute(
                    dao = dao,
                    app = app,
                    scope = scope,
                    drawerState = drawerState,
                )(this, it)
            }

            composable("search") {
                SearchRoute(
                    dao = dao,
                    navController = navController,
                )(this, it)
            }

            composable("videos") {
                VideosRoute(
                    dao = dao,
                    app = app,
                    prefsState = prefsState,
                    isOnline = isOnline,
                    scope = scope,
                    drawerState = drawerState,
                    navController = navController,
                    pendingAiVideoCtx = pendingAiVideoCtx,
                )(this, it)
            }

            composable("courses") {
                CoursesScreenContent(
                    dao = dao,
                    scope = scope,
                    drawerState = drawerState,
                )(this, it)
            }

            composable("blogs") {
                BlogsDestination(
                    dao = dao,
                    scope = scope,
                    drawerState = drawerState,
                    navController = navController,
                )(this, it)
            }

            composable(
                "blog/{blogId}",
                arguments = listOf(navArgument("blogId") { type = NavType.IntType }),
            ) {
                BlogDetailDestination(
                    dao = dao,
                    navController = navController,
                )(this, it)
            }

            // Besides home, this is the only destination given `syncState`.
            composable("manage_classes") {
                ManageClassesDestination(
                    dao = dao,
                    app = app,
                    prefsState = prefsState,
                    syncState = syncState,
                    isOnline = isOnline,
                    navController = navController,
                    scope = scope,
                    drawerState = drawerState,
                )(this, it)
            }

            // Inside `with`, `Content` resolves against the destination object and is passed the
            // back stack entry. The `composable` lambda's scope stays available as an outer
            // implicit receiver. Settings is the only route given the `summary` counts.
            composable("settings") {
                with(SettingsDestination(
                    app = app,
                    prefsState = prefsState,
                    summary = summary,
                    scope = scope,
                    drawerState = drawerState,
                    navController = navController,
                )) { Content(it) }
            }

            // The auth route takes no DAO, scope or drawer. It works only from the app object,
            // preferences, connectivity and the controller.
            composable("auth") {
                with(AuthDestination(
                    app = app,
                    prefsState = prefsState,
                    isOnline = isOnline,
                    navController = navController,
                )) { Content(it) }
            }

            composable("notifications") {
                NotificationsRoute(
                    app = app,
                    prefsState = prefsState,
                    isOnline = isOnline,
                    navController = navController,
                )(this, it)
            }

            composable("mcq_browse") {
                with(McqBrowseDestination(
                    prefsState = prefsState,
                    dao = dao,
                    navController = navController,
                )) { Content(it) }
            }

            composable("notes_browse") {
                with(NotesBrowseDestination(
                    dao = dao,
                    navController = navController,
                )) { Content(it) }
            }

            composable("corrections") {
                with(CorrectionPostsDestination(
                    dao = dao,
                    app = app,
                    isOnline = isOnline,
                    navController = navController,
                )) { Content(it) }
            }

            // Unlike the other parameterised routes, `status` is a `StringType`, so any single
            // path segment matches. For example, "revision_status/due" passes the string "due"
            // through unchanged.
            composable(
                "revision_status/{status}",
                arguments = listOf(navArgument("status") { type = NavType.StringType }),
            ) {
                with(RevisionStatusDestination(
                    dao = dao,
                    navController = navController,
                )) { Content(it) }
            }

            // Performance analysis needs only the DAO and the controller.
            composable("performance") {
                PerformanceAnalysisRoute(
                    dao = dao,
                    navController = navController,
                )(this, it)
            }

            composable("referral") {
                ReferralRoute(
                    dao = dao,
                    app = app,
                    prefsState = prefsState,
                    isOnline = isOnline,
                    navController = navController,
                )(this, it)
            }

            // The PDF library is the last registered route. Registration order does not affect
            // matching here, because every pattern differs in its fixed text or in its number of
            // segments.
            composable("pdf_library") {
                PdfLibraryRoute(
                    dao = dao,
                    app = app,
                    prefsState = prefsState,
                    isOnline = isOnline,
                    navController = navController,
                    fullScreenOverlayActive = fullScreenOverlayActive,
                )(this, it)
            }
        }
    }
}
