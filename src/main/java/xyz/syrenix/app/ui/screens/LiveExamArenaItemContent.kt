/*
 * Renders one row of a lazy list of live exams: it takes the exam at index i, looks up its subject
 * name and builds remembered open and start actions, then passes all of these to
 * LiveExamArenaCard. The shared MutableStates subView, meritSheet and meritSheetCachedAt are not
 * read here; they are only passed through to the actions.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import xyz.syrenix.app.data.local.LiveExamEntity
import xyz.syrenix.app.data.local.SubjectEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.MeritListResponse
import xyz.syrenix.app.data.remote.T20ApiService

class LiveExamArenaItemContent(
    private val items: List<LiveExamEntity>,
    private val subjectById: Map<Int, SubjectEntity>,
    private val coroutineScope: CoroutineScope,
    private val dao: T20Dao,
    private val isOnline: Boolean,
    private val api: T20ApiService,
    private val subView: MutableState<LiveExamSubView>,
    private val snackbarHostState: SnackbarHostState,
    private val meritSheet: MutableState<MeritListResponse?>,
    private val meritSheetCachedAt: MutableState<Long>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
            val exam = items[i]
            // An exam whose subjectId has no entry in subjectById gets an empty subject name
            // instead of failing.
            val subjectName = subjectById[exam.subjectId]?.name ?: ""
            // Rebuilt only when the exam or its subject name changes; subView is not a key.
            val onOpen = remember(exam, subjectName) {
                LiveExamArenaOpenAction(exam, subjectName, subView)
            }
            // The keys leave out snackbarHostState, meritSheet and meritSheetCachedAt, so a new
            // instance of only those would keep the earlier onStart.
            val onStart = remember(coroutineScope, dao, isOnline, api, exam) {
                LiveExamArenaStartAction(
                    exam,
                    coroutineScope,
                    dao,
                    isOnline,
                    snackbarHostState,
                    meritSheet,
                    meritSheetCachedAt,
                    api,
                )
            }
            LiveExamArenaCard(exam, subjectName, onOpen, onStart)
    }
}
