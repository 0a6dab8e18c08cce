/*
 * Shows the downloaded class content and lets the student practise it: a subject's chapters and
 * notes in tabs, a chapter's MCQs in practice or exam mode, a single note's reader, the active
 * class's subjects, and all notes with a subject filter. Each screen collects T20Dao flows as
 * Compose state, so lists redraw when the flows emit new rows. Answers reach SyncRepository
 * through recordChapterMcqAnswers under CHAPTER_MCQ_ATTEMPT_SOURCE. The attempts read back from
 * the DAO then feed the answered counts, the wrong-answer filter and the bookmarks.
 */
package xyz.syrenix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.TextDecrease
import androidx.compose.material.icons.filled.TextIncrease
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.local.ChapterEntity
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.NoteEntity
import xyz.syrenix.app.data.local.SubjectEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.local.UserPrefsState
import xyz.syrenix.app.data.sync.OfflineSyncStore
import xyz.syrenix.app.data.sync.SyncRepository
import xyz.syrenix.app.ui.components.RichContentView
import xyz.syrenix.app.ui.components.T20EmptyStateCard
import xyz.syrenix.app.ui.components.T20TopBar
import xyz.syrenix.app.ui.components.plainTextPreview

// Chapter practice answers are stored under the source the DAO's attempt queries read (the revision
// deck, the home mistake count, the flashcard deck and observeMcqAttemptsForChapter): a wrong answer
// is its attempt alone, and no mistake card.
internal const val CHAPTER_MCQ_ATTEMPT_SOURCE = "LITE_MCQ"

/**
 * The order of these labels is the filter index: 0 shows all questions, 1 the wrong ones and 2 the
 * bookmarked ones, matching the when in McqPracticeScreen.
 */
private val mcqFilterLabels = listOf("সব প্রশ্ন", "ভুলগুলো", "বুকমার্ক")

// ─── Subject detail ──────────────────────────────────────────────────────────

/** A subject's chapters (each with its MCQ practice and its notes) and the subject's notes, in two tabs. */
@Composable
fun SubjectDetailScreen(
    subjectId: Int,
    dao: T20Dao,
    onBack: () -> Unit,
    onStartTest: (Int) -> Unit,
    onOpenNote: (Int) -> Unit,
    onGoLive: () -> Unit,
) {
    // The subject row is read once per subjectId, not observed. Until it arrives, the title falls
    // back to a generic label and the live button stays hidden.
    val subject by produceState<SubjectEntity?>(null, subjectId) { value = dao.getSubject(subjectId) }
    // remember keyed on subjectId keeps the same flow across recompositions, so collectAsState
    // does not resubscribe on each one, and a new subject gets a new flow.
    val chapters by remember(subjectId) { dao.observeChaptersForSubject(subjectId) }.collectAsState(initial = emptyList())
    val notes by remember(subjectId) { dao.observeNotesForSubject(subjectId) }.collectAsState(initial = emptyList())
    // All attempts of every chapter are observed here and grouped per chapter below.
    val attempts by remember { dao.observeMcqAttempts() }.collectAsState(initial = emptyList())
    // Skipped attempts are left out, and every other attempt row counts once toward its chapter.
    // For example, a chapter with a correct, a wrong and a skipped row counts 2.
    val answeredByChapter = remember(attempts) {
        attempts.filter { it.status != "skipped" }.groupingBy { it.chapterId }.eachCount()
    }
    val selectedTab = remember { mutableIntStateOf(0) }
    // Tab titles carry the current counts and are rebuilt on each recomposition; index 0 is
    // chapters and 1 is notes.
    val tabs = listOf("অধ্যায় ও MCQ (${chapters.size})", "নোটস (${notes.size})")

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar(
            subject?.name ?: "বিষয়",
            "অধ্যায়ভিত্তিক MCQ অনুশীলন ও নোটস",
            onBack = onBack,
            actions = {
                if (subject?.liveExam == true) {
                    // The live exam button appears only when the loaded subject has liveExam set
                    // to true; a subject still null hides it.
                    IconButton(onClick = onGoLive) { Icon(Icons.Default.LiveTv, contentDescription = "লাইভ এক্সাম") }
                }
            }
        )
        TabRow(selectedTabIndex = selectedTab.intValue) {
            // SubjectDetailTabs returns a composable lambda, which is called here to draw the tabs
            // inside the TabRow.
            SubjectDetailTabs(tabs, selectedTab)()
        }
        when {
            // The when branches run in order: an empty chapters tab shows its empty card first,
            // and the notes checks are reached only when tab 1 is selected.
            selectedTab.intValue == 0 && chapters.isEmpty() -> T20EmptyStateCard(
                title = "কোনো অধ্যায় নেই",
                message = "এই বিষয়ের অধ্যায়গুলো এখনো ডাউনলোড হয়নি। ক্লাস সিঙ্ক করে আবার দেখুন।",
                icon = Icons.AutoMirrored.Filled.MenuBook
            )
            selectedTab.intValue == 0 -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                item { with(SubjectGroupHeaderItem("অধ্যায়সমূহ", chapters)) { invoke() } }
                // Items are keyed by chapter id, so a card keeps its remembered state when
                // chapters are added or reordered. Each card gets only the notes whose chapterId
                // matches, and an answered count of 0 when the chapter has no attempts.
                items(chapters, key = { it.id }) { chapter ->
                    SubjectChapterCard(
                        chapter,
                        notes.filter { it.chapterId == chapter.id },
                        answeredByChapter[chapter.id] ?: 0,
                        dao,
                        onStartTest,
                        onOpenNote
                    )
                }
            }
            notes.isEmpty() -> T20EmptyStateCard(
                title = "কোনো নোট নেই",
                message = "এই বিষয়ের জন্য এখনো কোনো নোট ডাউনলোড হয়নি।",
                icon = Icons.Default.Description
            )
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // NoteSection adds the note items to this list and opens a note by id when one is
                // clicked.
                NoteSection(notes) { onOpenNote(it.id) }
            }
        }
    }
}

/** One chapter: its MCQ count and how many of them were answered, the practice button and its notes. */
@Composable
private fun SubjectChapterCard(
    chapter: ChapterEntity,
    chapterNotes: List<NoteEntity>,
    answered: Int,
    dao: T20Dao,
    onStartTest: (Int) -> Unit,
    onOpenNote: (Int) -> Unit,
) {
    // The MCQ count is fetched once per chapter id and starts at 0. The practice button therefore
    // stays disabled until the count arrives, and stays so for a chapter without questions.
    val mcqCount by produceState(0, chapter.id) { value = dao.countMcqsForChapter(chapter.id) }
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(chapter.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            // The description goes through plainTextPreview and is drawn only when the result is
            // not blank, cut at two lines.
            val description = plainTextPreview(chapter.description)
            if (description.isNotBlank()) {
                Text(description, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
            }
            Text(
                "${mcqCount}টি MCQ • উত্তর দিয়েছেন ${answered}টি",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Button(onClick = { onStartTest(chapter.id) }, enabled = mcqCount > 0) { Text("MCQ অনুশীলন") }
            }
            // Each note of this chapter becomes its own button that opens the note by id.
            chapterNotes.forEach { note ->
                TextButton(onClick = { onOpenNote(note.id) }) {
                    Icon(Icons.Default.Description, contentDescription = null)
                    Text(note.title, modifier = Modifier.padding(start = 6.dp), maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/** Title and a plain-text preview of a note, inside the card NoteSection draws. */
@Composable
internal fun NoteCardContent(note: NoteEntity) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(note.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        // The same preview rule as the chapter card applies: shown only when not blank, at most
        // two lines.
        val preview = plainTextPreview(note.html)
        if (preview.isNotBlank()) {
            Text(preview, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
        }
    }
}

// ─── MCQ practice ────────────────────────────────────────────────────────────

/**
 * A chapter's MCQs. In practice mode an answer locks at once, shows right/wrong with the explanation
 * and is saved; in exam mode answers stay open until submit, which saves them all.
 */
@Composable
fun McqPracticeScreen(
    chapterId: Int,
    dao: T20Dao,
    syncRepository: SyncRepository,
    onBack: () -> Unit,
) {
    // The scope follows this screen's composition and runs the attempt saves launched from answers
    // and from submit.
    val scope = rememberCoroutineScope()
    val chapter by produceState<ChapterEntity?>(null, chapterId) { value = dao.getChapter(chapterId) }
    // Kept as a State, not a delegated value, so the submit button's title helper can read the
    // same question list.
    val allMcqs = remember(chapterId) { dao.observeMcqsForChapter(chapterId) }.collectAsState(initial = emptyList())
    val attempts by remember(chapterId) { dao.observeMcqAttemptsForChapter(chapterId) }.collectAsState(initial = emptyList())
    // associateBy keeps the last attempt for a question id when several exist, so the filters and
    // cards see only that one.
    val attemptMap = remember(attempts) { attempts.associateBy { it.questionId } }
    // Maps question id to the option key chosen in this visit. It lives only in memory and drives
    // the score line and the lock on practice answers.
    val sessionSelections = remember { mutableStateMapOf<Int, String>() }
    val isExamMode = remember { mutableStateOf(false) }
    val examSubmitted = remember { mutableStateOf(false) }
    val filterMode = remember { mutableIntStateOf(0) }

    // Questions answered in this session stay in view even when the filter no longer matches them.
    val visible = allMcqs.value.filter { mcq ->
        val attempt = attemptMap[mcq.id]
        when (filterMode.intValue) {
            // Filter 1 matches a saved attempt whose status is wrong; for a question with no saved
            // attempt, only a session answer keeps it in.
            1 -> attempt?.status == "wrong" || sessionSelections.containsKey(mcq.id)
            // Filter 2 shows only questions whose saved attempt is bookmarked, so a question with
            // no attempt row never shows here.
            2 -> attempt?.bookmarked == true
            else -> true
        }
    }
    val byId = allMcqs.value.associateBy { it.id }
    // Only session answers whose question is still loaded and matches its correct option are
    // counted. Example: three answers, two of them matching, give correct 2, and the line below
    // shows wrong 1.
    val correct = sessionSelections.count { (id, answer) -> byId[id]?.let { isMcqAnswerCorrect(it, answer) } == true }
    // In exam mode the score stays hidden until submit; practice mode shows it as answers come in.
    val showScore = !isExamMode.value || examSubmitted.value

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar(
            chapter?.name ?: "MCQ অনুশীলন",
            if (isExamMode.value) "পরীক্ষা মোড" else "অনুশীলন মোড",
            onBack = onBack,
            actions = {
                TextButton(onClick = {
                    isExamMode.value = !isExamMode.value
                    examSubmitted.value = false
                    sessionSelections.clear()
                }) {
                    // The button names the mode it switches to. Switching clears this session's
                    // answers and the submitted flag, while attempts already saved stay saved.
                    Text(if (isExamMode.value) "অনুশীলন মোড" else "পরীক্ষা মোড", color = Color.White)
                }
            }
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // There is one chip per label, with keys and content types from helper objects; each
            // chip gets its index and the shared filterMode to set.
            items(
                mcqFilterLabels.size,
                key = McqFilterItemKey({ i, _ -> i }, mcqFilterLabels),
                contentType = McqFilterItemType(mcqFilterLabels)
            ) { i -> McqFilterChipEntry(i, mcqFilterLabels, filterMode) }
        }
        // The score line needs at least one answer; wrong is the number of answers minus the
        // correct ones.
        if (showScore && sessionSelections.isNotEmpty()) {
            Text(
                "সঠিক ${correct}টি • ভুল ${sessionSelections.size - correct}টি",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
        }
        if (visible.isEmpty()) {
            // An empty chapter and a filter with no match get different texts, so the student
            // knows whether to sync or to pick another filter.
            T20EmptyStateCard(
                title = if (allMcqs.value.isEmpty()) "কোনো MCQ নেই" else "এই তালিকায় কোনো প্রশ্ন নেই",
                message = if (allMcqs.value.isEmpty()) "এই অধ্যায়ের MCQ এখনো ডাউনলোড হয়নি।" else "অন্য ফিল্টার বেছে নিন।",
                icon = Icons.AutoMirrored.Filled.MenuBook
            )
        } else {
            LazyColumn(
                Modifier.weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Cards are keyed by question id. Each one gets the whole visible list, its index,
                // and the shared session, attempt and mode state.
                items(visible.size, key = McqCardItemKey({ _, q -> q.id }, visible), contentType = McqCardItemType(visible)) { i ->
                    McqCardEntry(i, visible, sessionSelections, attemptMap, scope, syncRepository, isExamMode, examSubmitted)
                }
                // A trailing spacer gives the last card room above the exam bar.
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
        if (isExamMode.value) {
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (examSubmitted.value) {
                    // Trying again clears the answers and reopens them for change; the attempts
                    // the earlier submit saved are kept.
                    OutlinedButton(
                        onClick = { sessionSelections.clear(); examSubmitted.value = false },
                        modifier = Modifier.weight(1f)
                    ) { Text("আবার দিন") }
                } else {
                    // Submit sets the flag first, which locks further choices. It then copies the
                    // answers and the questions before launching the save, so the saved set is
                    // exactly what was submitted. The button stays disabled until one answer
                    // exists, and unanswered questions are not saved.
                    Button(
                        onClick = {
                            examSubmitted.value = true
                            val answers = sessionSelections.toMap()
                            val questions = allMcqs.value
                            scope.launch { recordChapterMcqAnswers(syncRepository, questions, answers) }
                        },
                        enabled = sessionSelections.isNotEmpty(),
                        modifier = Modifier.weight(1f)
                    ) { McqPracticeTitle(sessionSelections, allMcqs) }
                }
            }
        }
    }
}

/**
 * Both sides go through normalizeOptionKey. An answer that does not normalise is never correct,
 * even when the stored correct answer does not normalise either.
 */
internal fun isMcqAnswerCorrect(mcq: McqQuestionEntity, answer: String): Boolean {
    val picked = OfflineSyncStore.normalizeOptionKey(answer)
    return picked != null && picked == OfflineSyncStore.normalizeOptionKey(mcq.correctAnswer)
}

/** Saves each answered question as an attempt, right or wrong. */
internal suspend fun recordChapterMcqAnswers(
    syncRepository: SyncRepository,
    questions: List<McqQuestionEntity>,
    answers: Map<Int, String>,
) {
    // The loop walks the question list, not the answers, so an answer for a question missing from
    // the list is dropped and saves follow the list's order. getValue finds every key, since the
    // filter kept only answered ids.
    questions.filter { answers.containsKey(it.id) }.forEach { mcq ->
        val answer = answers.getValue(mcq.id)
        // Each save carries the chapter practice source, so the attempt queries described at
        // CHAPTER_MCQ_ATTEMPT_SOURCE pick it up.
        syncRepository.recordMcqAttempt(mcq.id, mcq.chapterId, answer, isMcqAnswerCorrect(mcq, answer), CHAPTER_MCQ_ATTEMPT_SOURCE)
    }
}

/** Picks an option: in practice mode once, saved at once; in exam mode changeable until submit. */
internal fun answerSelectHandler(
    selected: String?,
    sessionSelections: SnapshotStateMap<Int, String>,
    mcq: McqQuestionEntity,
    scope: CoroutineScope,
    isExamMode: MutableState<Boolean>,
    examSubmitted: MutableState<Boolean>,
    syncRepository: SyncRepository,
): (String) -> Unit = { key ->
    if (isExamMode.value) {
        // In exam mode a choice overwrites the earlier one until submit, and after submit taps are
        // ignored; nothing is saved here.
        if (!examSubmitted.value) sessionSelections[mcq.id] = key
    } else if (selected == null) {
        // In practice mode only the first pick counts, when the caller passes no current
        // selection, and it is saved at once as a one-question submit.
        sessionSelections[mcq.id] = key
        scope.launch { recordChapterMcqAnswers(syncRepository, listOf(mcq), mapOf(mcq.id to key)) }
    }
}

/** The card's bookmark button: toggles the saved bookmark of this question. */
internal fun answerResetHandler(
    scope: CoroutineScope,
    syncRepository: SyncRepository,
    mcq: McqQuestionEntity,
): () -> Unit = {
    scope.launch { syncRepository.toggleBookmark(mcq.id, mcq.chapterId, CHAPTER_MCQ_ATTEMPT_SOURCE) }
}

/**
 * Returns the chip's click action, which sets the shared filter index and so re-filters the
 * question list.
 */
internal fun filterModeClick(index: Int, filterMode: MutableIntState): () -> Unit = { filterMode.intValue = index }

@Composable
internal fun filterChipLabel(label: String) {
    Text(label)
}

// ─── Note reader ─────────────────────────────────────────────────────────────

/** One note's rich content, with A-/A+ buttons that step the app's font scale. */
@Composable
fun NoteReaderScreen(
    noteId: Int,
    dao: T20Dao,
    prefs: UserPrefs,
    prefsState: UserPrefsState,
    onBack: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Tells still loading apart from not found. Keyed on noteId, it stays false until the lookup
    // returns, so the empty card does not flash while the note loads.
    var loaded by remember(noteId) { mutableStateOf(false) }
    val note by produceState<NoteEntity?>(null, noteId) {
        value = dao.getNote(noteId)
        loaded = true
    }
    // Keyed on the note's chapter id, the chapter lookup reruns once the note arrives. While the
    // note is null it yields null, and the bar shows no subtitle.
    val chapter by produceState<ChapterEntity?>(null, note?.chapterId) {
        value = note?.let { dao.getChapter(it.chapterId) }
    }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar(
            note?.title ?: "নোট",
            chapter?.name,
            onBack = onBack,
            actions = {
                IconButton(onClick = { scope.launch { decreaseFontScale(prefs, prefsState) } }) {
                    // Each tap launches one step down or up in the screen's scope, passing both
                    // the prefs store and its current state.
                    Icon(Icons.Default.TextDecrease, contentDescription = "লেখা ছোট করুন")
                }
                IconButton(onClick = { scope.launch { increaseFontScale(prefs, prefsState) } }) {
                    Icon(Icons.Default.TextIncrease, contentDescription = "লেখা বড় করুন")
                }
            }
        )
        // Copied to a local value so the null check smart-casts, which a delegated property cannot
        // do.
        val current = note
        if (current == null) {
            // While the lookup runs, nothing is drawn below the bar; only a finished lookup
            // without a note shows the empty card.
            if (loaded) {
                T20EmptyStateCard(
                    title = "নোট পাওয়া যায়নি",
                    message = "এই নোটটি অফলাইনে সংরক্ষিত নেই। ক্লাস সিঙ্ক করে আবার চেষ্টা করুন।",
                    icon = Icons.Default.Description
                )
            }
        } else {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(current.title, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                RichContentView(current.html, fontSize = 15.5f)
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

// ─── MCQ browse ──────────────────────────────────────────────────────────────

/** The active class's subjects; a subject opens its chapters for MCQ practice. */
@Composable
fun McqBrowseScreen(
    prefsState: UserPrefsState,
    dao: T20Dao,
    onBack: () -> Unit,
    onOpenSubject: (Int) -> Unit,
    onOpenManageClasses: () -> Unit,
) {
    // The active class is looked up again whenever the stored slug changes.
    val activeClass by produceState<AcademicClassEntity?>(null, prefsState.activeClassSlug) {
        value = dao.getClassBySlug(prefsState.activeClassSlug)
    }
    val categories by remember(activeClass) {
        // When no class is found, an empty flow yields no categories, which leads to the
        // all-subjects branch below.
        activeClass?.let { dao.observeCategoriesForClass(it.id) } ?: flowOf(emptyList())
    }.collectAsState(initial = emptyList())
    // Without a stored class (e.g. "all") or its categories, every downloaded subject is listed.
    val subjects by remember(categories) {
        if (categories.isEmpty()) dao.observeAllSubjects() else dao.observeSubjectsForCategories(categories.map { it.id })
    }.collectAsState(initial = emptyList())
    // Chapters of every subject are observed and counted per subject id for the cards.
    val chapters by remember { dao.observeAllChapters() }.collectAsState(initial = emptyList())
    val chapterCounts = remember(chapters) { chapters.groupingBy { it.subjectId }.eachCount() }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar("MCQ প্র্যাকটিস", prefsState.activeClassName.ifBlank { "বিষয় বেছে নিন" }, onBack = onBack)
        when {
            // A blank slug shows the class picker card first, even though the all-subjects query
            // could list subjects.
            prefsState.activeClassSlug.isBlank() -> T20EmptyStateCard(
                title = "কোনো ক্লাস নির্বাচন করা হয়নি",
                message = "MCQ অনুশীলনের জন্য আগে একটি ক্লাস ডাউনলোড করে সক্রিয় করুন।",
                icon = Icons.Default.School,
                actionLabel = "ক্লাস নির্বাচন করুন",
                onAction = onOpenManageClasses
            )
            subjects.isEmpty() -> T20EmptyStateCard(
                title = "কোনো বিষয় পাওয়া যায়নি",
                message = "এই ক্লাসের বিষয়গুলো এখনো অফলাইনে নেই। ক্লাস ম্যানেজ করে সিঙ্ক করুন।",
                icon = Icons.AutoMirrored.Filled.MenuBook,
                actionLabel = "ক্লাস ম্যানেজ করুন",
                onAction = onOpenManageClasses
            )
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                item { SubjectCountHeader(subjects) }
                items(subjects, key = { it.id }) { subject ->
                    Card(
                        onClick = remember(onOpenSubject, subject) { OpenSubjectAction(onOpenSubject, subject) },
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(subject.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                            Text(
                                "${chapterCounts[subject.id] ?: 0}টি অধ্যায়",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                    }
                }
            }
        }
    }
}

// ─── Notes browse ────────────────────────────────────────────────────────────

/** Every downloaded note with its subject and chapter, filterable by subject. */
@Composable
fun NotesBrowseScreen(
    dao: T20Dao,
    onBack: () -> Unit,
    onOpenNote: (Int) -> Unit,
) {
    val notes by remember { dao.observeAllNotes() }.collectAsState(initial = emptyList())
    val chapters by remember { dao.observeAllChapters() }.collectAsState(initial = emptyList())
    val subjects by remember { dao.observeAllSubjects() }.collectAsState(initial = emptyList())
    // The maps are typed with Any? keys, so lookups by a note's chapterId need the cast to
    // ChapterEntity? seen in subjectOf.
    val chMap = remember(chapters) { chapters.associateBy<ChapterEntity, Any?> { it.id } }
    val subjMap = remember(subjects) { subjects.associateBy<SubjectEntity, Any?> { it.id } }
    var selectedSubjectId by remember { mutableStateOf<Int?>(null) }
    // Gives a note's subject through its chapter, or null when that chapter is not downloaded.
    val subjectOf = { n: NoteEntity -> (chMap[n.chapterId] as ChapterEntity?)?.subjectId }
    // The chips list only subjects that have at least one note with a known chapter, in the order
    // of the subjects list.
    val noteSubjects = remember(notes, chMap, subjects) {
        val ids = notes.mapNotNull(subjectOf).toSet()
        subjects.filter { it.id in ids }
    }
    // With no selection every note shows, those with an unknown chapter included; choosing a
    // subject hides the notes without a chapter.
    val visible = notes.filter { selectedSubjectId == null || subjectOf(it) == selectedSubjectId }
    val openNote: (NoteEntity) -> Unit = remember(onOpenNote) { { n -> onOpenNote(n.id) } }
    // The item content is built from the filtered list, the chapter and subject maps, and the open
    // action.
    val itemContent = NotesItemContent(visible, chMap, openNote, subjMap)

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        T20TopBar("অধ্যায় নোটস", "${notes.size}টি নোট অফলাইনে", onBack = onBack)
        // The chip row is hidden when no note can be tied to a subject.
        if (noteSubjects.isNotEmpty()) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                item {
                    // The all chip clears the selection and is selected only while no subject is.
                    FilterChip(selected = selectedSubjectId == null, onClick = { selectedSubjectId = null }, label = { Text("সব") })
                }
                items(noteSubjects, key = { it.id }) { s ->
                    FilterChip(
                        selected = selectedSubjectId == s.id,
                        onClick = { selectedSubjectId = s.id },
                        label = { Text(s.name, maxLines = 1) }
                    )
                }
            }
        }
        if (visible.isEmpty()) {
            T20EmptyStateCard(
                title = "কোনো নোট নেই",
                message = "ক্লাস সিঙ্ক করলে অধ্যায়ভিত্তিক নোটস এখানে দেখা যাবে।",
                icon = Icons.Default.Description
            )
        } else {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                items(
                    visible.size,
                    key = NotesItemsKey({ (it as NoteEntity).id }, visible),
                    contentType = NotesItemsContentType(NotesItemsNoContentType, visible)
                ) { i -> itemContent(this, i) }
            }
        }
    }
}
