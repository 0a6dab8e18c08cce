/*
 * Declares the Room queries for the offline store. Methods returning Flow re-run and emit a new
 * result whenever Room sees a write to a table they read, while suspend methods return one
 * snapshot. Every insert uses REPLACE, so a row whose key already exists is deleted and rewritten
 * rather than merged, and callers must send complete rows. Category filters join through the
 * cross-reference tables, and attempt queries only see rows whose sourceType is the literal
 * LITE_MCQ.
 */
package xyz.syrenix.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Room generates the implementation and checks at compile time that each query's columns fit the
 * entity it returns.
 */
@Dao
interface T20Dao {
    // ── Classes ──
    @Query("SELECT * FROM classes WHERE active = 1 ORDER BY sortOrder ASC")
    fun observeClasses(): Flow<List<AcademicClassEntity>>

    /**
     * Unlike observeClasses, this ignores active, so an inactive class is still found by slug;
     * null when no slug matches.
     */
    @Query("SELECT * FROM classes WHERE slug = :slug LIMIT 1")
    suspend fun getClassBySlug(slug: String): AcademicClassEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertClasses(items: List<AcademicClassEntity>)

    // ── Categories ──
    @Query("SELECT * FROM categories WHERE classId = :classId ORDER BY sortOrder ASC, name ASC")
    fun observeCategoriesForClass(classId: Int): Flow<List<CategoryEntity>>

    /**
     * Returns every category, active or not; name orders rows that share a sortOrder.
     */
    @Query("SELECT * FROM categories ORDER BY sortOrder ASC, name ASC")
    fun observeAllCategories(): Flow<List<CategoryEntity>>

    /**
     * Only active children come back, while observeCategoriesForClass keeps inactive ones.
     */
    @Query("SELECT * FROM categories WHERE parentId = :parentId AND active = 1 ORDER BY sortOrder ASC, name ASC")
    fun observeChildCategories(parentId: Int): Flow<List<CategoryEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertCategories(items: List<CategoryEntity>)

    /**
     * observeSubjectsForCategories joins this same table with DISTINCT, so a subject linked to
     * categories 2 and 5 is listed once when both are requested.
     */
    @Query("SELECT * FROM category_subject_cross_ref")
    fun observeAllCategorySubjects(): Flow<List<CategorySubjectCrossRef>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertCategorySubjects(items: List<CategorySubjectCrossRef>)

    // ── Subjects ──
    @Query("SELECT DISTINCT s.* FROM subjects s INNER JOIN category_subject_cross_ref csr ON csr.subjectId = s.id WHERE csr.categoryId IN (:categoryIds) ORDER BY s.name ASC")
    fun observeSubjectsForCategories(categoryIds: List<Int>): Flow<List<SubjectEntity>>

    @Query("SELECT * FROM subjects ORDER BY name ASC")
    fun observeAllSubjects(): Flow<List<SubjectEntity>>

    @Query("SELECT * FROM subjects WHERE id = :subjectId LIMIT 1")
    suspend fun getSubject(subjectId: Int): SubjectEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSubjects(items: List<SubjectEntity>)

    // ── MCQ ──
    @Query("SELECT * FROM mcq_questions WHERE chapterId = :chapterId ORDER BY sortOrder ASC, id ASC")
    fun observeMcqsForChapter(chapterId: Int): Flow<List<McqQuestionEntity>>

    /**
     * No ORDER BY, so rows come in whatever order SQLite returns; an empty id list matches nothing
     * and yields an empty list.
     */
    @Query("SELECT * FROM mcq_questions WHERE chapterId IN (:chapterIds)")
    suspend fun getAllMcqsForChapters(chapterIds: List<Int>): List<McqQuestionEntity>

    /**
     * Shuffles the whole table on each call; a limit above the row count returns every row, e.g.
     * limit 20 over 12 questions returns 12.
     */
    @Query("SELECT * FROM mcq_questions ORDER BY RANDOM() LIMIT :limit")
    suspend fun getAnyRandomMcqs(limit: Int): List<McqQuestionEntity>

    /**
     * Results do not follow the order of ids, and ids with no stored row are simply absent, so
     * callers needing the original sequence must reorder.
     */
    @Query("SELECT * FROM mcq_questions WHERE id IN (:ids)")
    suspend fun getMcqsByIds(ids: List<Int>): List<McqQuestionEntity>

    /**
     * Picks questions from the given chapters that have no LITE_MCQ attempt yet, whether that
     * attempt was right or wrong. Example: chapter [4] with 30 questions, 10 attempted, limit 20
     * returns the 20 unattempted ones in random order; limit 25 still returns 20.
     */
    @Query("""
        SELECT * FROM mcq_questions
        WHERE chapterId IN (:chapterIds)
        AND id NOT IN (
            SELECT questionId FROM user_attempts
            WHERE chapterId IN (:chapterIds)
            AND sourceType = 'LITE_MCQ'
        )
        ORDER BY RANDOM()
        LIMIT :limit
    """)
    suspend fun getUnsolvedRandomMcqs(chapterIds: List<Int>, limit: Int): List<McqQuestionEntity>

    /**
     * Same random draw without the attempt filter, so already answered questions can appear.
     */
    @Query("""
        SELECT * FROM mcq_questions
        WHERE chapterId IN (:chapterIds)
        ORDER BY RANDOM() LIMIT :limit
    """)
    suspend fun getRandomMcqsForChapters(chapterIds: List<Int>, limit: Int): List<McqQuestionEntity>

    @Query("SELECT COUNT(*) FROM mcq_questions WHERE chapterId = :chapterId")
    suspend fun countMcqsForChapter(chapterId: Int): Int

    /**
     * Chapter ids come from MCQ rows, so a chapter with no stored question is missing here even if
     * the chapters table has it.
     */
    @Query("SELECT DISTINCT chapterId FROM mcq_questions WHERE subjectId = :subjectId")
    suspend fun getChapterIdsForSubject(subjectId: Int): List<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMcqs(items: List<McqQuestionEntity>)

    // ── Model Tests ──
    @Query("SELECT * FROM model_tests ORDER BY id DESC")
    fun observeAllModelTests(): Flow<List<ModelTestEntity>>

    @Query("SELECT * FROM model_tests WHERE id = :mtId")
    suspend fun getModelTest(mtId: Int): ModelTestEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertModelTests(items: List<ModelTestEntity>)

    /**
     * LEFT JOIN keeps tests with no cross-reference row, so globally displayed tests appear with
     * no link at all; DISTINCT merges the one joined row per link. Example: test 7 with
     * globalDisplay 0 linked to categories 3 and 5, queried with [3, 5], joins twice and is listed
     * once; an empty list returns only globalDisplay = 1 tests.
     */
    @Query("SELECT DISTINCT mt.* FROM model_tests mt LEFT JOIN category_model_test_cross_ref cmr ON cmr.modelTestId = mt.id WHERE mt.globalDisplay = 1 OR cmr.categoryId IN (:categoryIds) ORDER BY mt.id DESC")
    fun observeModelTestsForCategories(categoryIds: List<Int>): Flow<List<ModelTestEntity>>

    /**
     * id breaks ties between equal questionNo values so the order stays fixed.
     */
    @Query("SELECT * FROM model_test_questions WHERE modelTestId = :mtId ORDER BY questionNo ASC, id ASC")
    fun observeModelTestQuestions(mtId: Int): Flow<List<ModelTestQuestionEntity>>

    @Query("SELECT * FROM model_test_questions WHERE id IN (:ids)")
    suspend fun getMtQuestionsByIds(ids: List<Int>): List<ModelTestQuestionEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertModelTestQuestions(items: List<ModelTestQuestionEntity>)

    // ── Question Bank ──
    @Query("SELECT * FROM question_banks ORDER BY id DESC")
    fun observeAllQuestionBanks(): Flow<List<QuestionBankEntity>>

    @Query("SELECT * FROM question_banks WHERE id = :qbId")
    suspend fun getQuestionBank(qbId: Int): QuestionBankEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertQuestionBanks(items: List<QuestionBankEntity>)

    /**
     * Same LEFT JOIN and DISTINCT pattern as observeModelTestsForCategories, over question banks.
     */
    @Query("SELECT DISTINCT qb.* FROM question_banks qb LEFT JOIN category_question_bank_cross_ref cqr ON cqr.questionBankId = qb.id WHERE qb.globalDisplay = 1 OR cqr.categoryId IN (:categoryIds) ORDER BY qb.id DESC")
    fun observeQuestionBanksForCategories(categoryIds: List<Int>): Flow<List<QuestionBankEntity>>

    @Query("SELECT * FROM question_bank_questions WHERE questionBankId = :qbId ORDER BY questionNo ASC, id ASC")
    fun observeQuestionBankQuestions(qbId: Int): Flow<List<QuestionBankQuestionEntity>>

    @Query("SELECT * FROM question_bank_questions WHERE id IN (:ids)")
    suspend fun getQbQuestionsByIds(ids: List<Int>): List<QuestionBankQuestionEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertQuestionBankQuestions(items: List<QuestionBankQuestionEntity>)

    // ── Notes ──
    @Query("SELECT * FROM notes WHERE subjectId = :subjectId ORDER BY id DESC")
    fun observeNotesForSubject(subjectId: Int): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes WHERE id = :noteId")
    suspend fun getNote(noteId: Int): NoteEntity?

    @Query("SELECT * FROM notes ORDER BY id DESC")
    fun observeAllNotes(): Flow<List<NoteEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertNotes(items: List<NoteEntity>)

    // ── Videos ──
    @Query("SELECT * FROM videos WHERE subjectId = :subjectId ORDER BY sortOrder ASC, id ASC")
    fun observeVideosForSubject(subjectId: Int): Flow<List<VideoEntity>>

    /**
     * showOnHome and homeSortOrder were added by MIGRATION_3_4 with default 0, so migrated rows
     * stay off this list until rewritten; sortOrder and id break ties after homeSortOrder.
     */
    @Query("SELECT * FROM videos WHERE showOnHome = 1 ORDER BY homeSortOrder ASC, sortOrder ASC, id ASC")
    fun observeHomeFeaturedVideos(): Flow<List<VideoEntity>>

    @Query("SELECT * FROM videos ORDER BY id DESC")
    fun observeAllVideos(): Flow<List<VideoEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertVideos(items: List<VideoEntity>)

    // ── Blogs ──
    @Query("SELECT * FROM blogs ORDER BY publishedAt DESC, id DESC")
    fun observeBlogs(): Flow<List<BlogEntity>>

    @Query("SELECT * FROM blogs WHERE id = :blogId")
    suspend fun getBlog(blogId: Int): BlogEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertBlogs(items: List<BlogEntity>)

    // ── Courses ──
    @Query("SELECT * FROM courses ORDER BY sortOrder ASC, id ASC")
    fun observeCourses(): Flow<List<CourseEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertCourses(items: List<CourseEntity>)

    // ── Live Exams ──
    @Query("SELECT * FROM live_exams WHERE subjectId = :subjectId ORDER BY id DESC")
    fun observeLiveExamsForSubject(subjectId: Int): Flow<List<LiveExamEntity>>

    @Query("SELECT * FROM live_exams ORDER BY id DESC")
    fun observeAllLiveExams(): Flow<List<LiveExamEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLiveExams(items: List<LiveExamEntity>)

    // ── Syllabuses ──
    @Query("SELECT * FROM syllabuses WHERE subjectId = :subjectId LIMIT 1")
    suspend fun getSyllabusForSubject(subjectId: Int): SyllabusEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSyllabuses(items: List<SyllabusEntity>)

    // ── Chapters ──
    @Query("SELECT * FROM chapters WHERE subjectId = :subjectId ORDER BY name ASC")
    fun observeChaptersForSubject(subjectId: Int): Flow<List<ChapterEntity>>

    @Query("SELECT * FROM chapters WHERE id = :chapterId")
    suspend fun getChapter(chapterId: Int): ChapterEntity?

    @Query("SELECT * FROM chapters")
    fun observeAllChapters(): Flow<List<ChapterEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertChapters(items: List<ChapterEntity>)

    // ── User Attempts ──
    @Query("SELECT * FROM user_attempts WHERE chapterId = :chapterId AND sourceType = 'LITE_MCQ'")
    fun observeMcqAttemptsForChapter(chapterId: Int): Flow<List<UserAttemptEntity>>

    /**
     * Covers all chapters; observeMcqAttemptsForChapter applies the same filter to one chapterId.
     */
    @Query("SELECT * FROM user_attempts WHERE sourceType = 'LITE_MCQ'")
    fun observeMcqAttempts(): Flow<List<UserAttemptEntity>>

    /**
     * Flow form of getAllWrongUserAttempts below; userAnswer is compared to the literal 'wrong',
     * so it holds a status here.
     */
    @Query("SELECT * FROM user_attempts WHERE sourceType = 'LITE_MCQ' AND userAnswer = 'wrong'")
    fun observeAllWrongUserAttempts(): Flow<List<UserAttemptEntity>>

    @Query("SELECT * FROM user_attempts WHERE sourceType = 'LITE_MCQ' AND userAnswer = 'wrong'")
    suspend fun getAllWrongUserAttempts(): List<UserAttemptEntity>

    /**
     * Mastered cards are excluded; newest updatedAtMs first.
     */
    @Query("SELECT * FROM mistake_cards WHERE mastered = 0 ORDER BY updatedAtMs DESC")
    fun observeActiveMistakeCards(): Flow<List<MistakeCardEntity>>

    @Query("SELECT * FROM mistake_cards WHERE mastered = 0 ORDER BY updatedAtMs DESC")
    suspend fun getActiveMistakeCards(): List<MistakeCardEntity>

    /**
     * An unknown cardKey updates no rows and raises no error. Because updatedAtMs is refreshed,
     * setting mastered back to false puts the card first in the active lists.
     */
    @Query("UPDATE mistake_cards SET mastered = :mastered, updatedAtMs = :nowMs WHERE cardKey = :cardKey")
    suspend fun setMistakeCardMastered(cardKey: String, mastered: Boolean, nowMs: Long = System.currentTimeMillis())

    /**
     * Bookmarks are attempts with saveForLater = 1, whatever their answer status.
     */
    @Query("SELECT * FROM user_attempts WHERE sourceType = 'LITE_MCQ' AND saveForLater = 1")
    fun observeBookmarkedMcqAttempts(): Flow<List<UserAttemptEntity>>

    /**
     * Passing 'wrong' returns the same rows as observeAllWrongUserAttempts.
     */
    @Query("SELECT * FROM user_attempts WHERE sourceType = 'LITE_MCQ' AND userAnswer = :status")
    fun observeMcqAttemptsByStatus(status: String): Flow<List<UserAttemptEntity>>

    /**
     * At most one attempt per source and question; null when none is stored.
     */
    @Query("SELECT * FROM user_attempts WHERE sourceType = :sourceType AND questionId = :questionId LIMIT 1")
    suspend fun getAttempt(sourceType: String, questionId: Int): UserAttemptEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAttempt(item: UserAttemptEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMistakeCard(item: MistakeCardEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMistakeCards(items: List<MistakeCardEntity>)

    // ── Study Logs ──
    @Query("SELECT * FROM study_logs ORDER BY date DESC LIMIT 60")
    fun observeRecentStudyLogs(): Flow<List<StudyLogEntity>>

    /**
     * Matches the exact date string; the recent-logs query above returns at most 60 rows, highest
     * date value first.
     */
    @Query("SELECT * FROM study_logs WHERE date = :dateStr LIMIT 1")
    suspend fun getStudyLog(dateStr: String): StudyLogEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertStudyLog(item: StudyLogEntity)

    // ── Cached JSON ──
    @Query("SELECT * FROM cached_json WHERE cacheKey = :key LIMIT 1")
    suspend fun getCachedJson(key: String): CachedJsonEntity?

    @Query("SELECT * FROM cached_json WHERE cacheKey = :key LIMIT 1")
    fun observeCachedJson(key: String): Flow<CachedJsonEntity?>

    /**
     * Replacing by cacheKey overwrites the JSON; observeCachedJson above emits null until the key
     * exists, then each new version.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertCachedJson(item: CachedJsonEntity)

    // ── Search ──
    @Query("SELECT * FROM mcq_questions WHERE questionHtml LIKE :q OR questionText LIKE :q LIMIT 50")
    suspend fun searchMcqs(q: String): List<McqQuestionEntity>

    /**
     * As in searchMcqs above, q is bound as given, so the caller adds wildcards: '%cell%' matches
     * titles containing cell, 'cell' only an exact title. SQLite LIKE ignores case only for ASCII
     * letters.
     */
    @Query("SELECT * FROM notes WHERE title LIKE :q LIMIT 20")
    suspend fun searchNotes(q: String): List<NoteEntity>

    @Query("SELECT * FROM blogs WHERE title LIKE :q OR excerpt LIKE :q LIMIT 20")
    suspend fun searchBlogs(q: String): List<BlogEntity>

    @Query("SELECT * FROM chapters WHERE name LIKE :q LIMIT 20")
    suspend fun searchChapters(q: String): List<ChapterEntity>

    @Query("SELECT * FROM question_banks WHERE title LIKE :q LIMIT 20")
    suspend fun searchQuestionBanks(q: String): List<QuestionBankEntity>

    // ── Pending Sync Actions ──
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPendingAction(item: PendingSyncActionEntity): Long

    /**
     * Oldest first, so actions replay in enqueue order; insertPendingAction above returns the row
     * id that the delete and retry methods take.
     */
    @Query("SELECT * FROM pending_sync_actions ORDER BY createdAtMs ASC")
    suspend fun getAllPendingActions(): List<PendingSyncActionEntity>

    @Query("SELECT COUNT(*) FROM pending_sync_actions")
    fun observePendingActionCount(): Flow<Int>

    @Query("DELETE FROM pending_sync_actions WHERE id = :id")
    suspend fun deletePendingAction(id: Long)

    /**
     * The increment happens inside the statement, with no separate read; an unknown id changes
     * nothing.
     */
    @Query("UPDATE pending_sync_actions SET retryCount = retryCount + 1 WHERE id = :id")
    suspend fun incrementPendingRetry(id: Long)

    /**
     * Matches both actionType and endpointKey, letting a caller check for an already queued action
     * before inserting another.
     */
    @Query("SELECT * FROM pending_sync_actions WHERE actionType = :type AND endpointKey = :endpointKey LIMIT 1")
    suspend fun findPendingAction(type: String, endpointKey: String): PendingSyncActionEntity?

    // ── Synced Classes ──
    @Query("SELECT * FROM synced_classes ORDER BY sortOrder ASC")
    fun observeSyncedClasses(): Flow<List<SyncedClassEntity>>

    @Query("SELECT * FROM synced_classes WHERE slug = :slug LIMIT 1")
    suspend fun getSyncedClass(slug: String): SyncedClassEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSyncedClass(item: SyncedClassEntity)

    // ── LiveExam attempt tracking ──
    @Query("UPDATE live_exams SET hasAttempted = 1 WHERE slug = :slug")
    suspend fun markLiveExamAttempted(slug: String)

    /**
     * Six scalar subqueries yield one row whose aliases must match OfflineSummaryCounts'
     * properties, since Room maps columns by name; the Flow re-emits when any counted table
     * changes. markLiveExamAttempted above sets every row with that slug and does nothing if none
     * match.
     */
    @Query(
        """
        SELECT (SELECT COUNT(*) FROM mcq_questions) AS mcqs,
        (SELECT COUNT(*) FROM question_banks) AS questionBanks,
        (SELECT COUNT(*) FROM question_bank_questions) AS qbQuestions,
        (SELECT COUNT(*) FROM notes) AS notes,
        (SELECT COUNT(*) FROM model_tests) AS modelTests,
        (SELECT COUNT(*) FROM pending_sync_actions) AS pendingActions
        """
    )
    fun observeOfflineSummary(): Flow<OfflineSummaryCounts>
}
