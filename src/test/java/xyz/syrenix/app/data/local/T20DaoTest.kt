/*
 * Tests T20Dao on an in-memory T20Database that is built with each test instance and closed in
 * @After, so every test starts empty. The builders fill entity constructors by position with fixed
 * flags, so each test sets only ids, names, parents and sort keys. The checks cover ordering
 * (sortOrder then name or id, updatedAtMs newest first, createdAtMs oldest first), de-duplication
 * across cross refs, which attempts count as solved, and the offline summary counts.
 */
package xyz.syrenix.app.data.local

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class T20DaoTest {
    /**
     * allowMainThreadQueries is needed because runBlocking runs the suspend DAO calls on the test
     * thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), T20Database::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.dao()

    @After fun close() = db.close()

    /**
     * The slug is "c" plus the id, all seven flags are true, and sort is the last argument.
     */
    private fun cat(id: Int, name: String, classId: Int, sort: Int) =
        CategoryEntity(id, name, "c$id", null, classId, true, true, true, true, true, true, true, sort)
    private fun subj(id: Int, name: String) = SubjectEntity(id, name, "s$id", null, true, true, true, true, true, true, true)
    private fun chap(id: Int, name: String, subjectId: Int) = ChapterEntity(id, name, "ch$id", null, true, true, true, true, true, subjectId)
    private fun mcq(id: Int, chapterId: Int, sort: Int = 0) =
        McqQuestionEntity(id, "<p>Q$id</p>", "a", "b", "c", "d", "a", null, chapterId, null, "Q$id", 100, sort)
    private fun card(key: String, at: Long) = MistakeCardEntity(key, "mcq", "MCQ", 100, 1000, "<p>$key</p>",
        "a", "b", "c", "d", "a", updatedAtMs = at)

    @Test fun classTreeReadsBackThroughTheDaoQueries() = runBlocking {
        dao.upsertClasses(listOf(AcademicClassEntity(1, "HSC", null, "hsc", null, null, null, 0, true, true)))
        dao.upsertCategories(listOf(cat(10, "Zoology", 1, 1), cat(11, "Botany", 1, 1), cat(12, "Math", 1, 0), cat(20, "Other", 2, 0)))
        dao.upsertCategorySubjects(listOf(CategorySubjectCrossRef(10, 100), CategorySubjectCrossRef(11, 100),
            CategorySubjectCrossRef(11, 101), CategorySubjectCrossRef(20, 102)))
        dao.upsertSubjects(listOf(subj(100, "Physics"), subj(101, "Chemistry"), subj(102, "Biology")))
        dao.upsertChapters(listOf(chap(1000, "Waves", 100), chap(1001, "Optics", 100), chap(1002, "Acids", 101)))
        val mcqs = listOf(mcq(1, 1000, 2), mcq(2, 1000, 1), mcq(3, 1000, 1), mcq(4, 1001))
        dao.upsertMcqs(mcqs)

        assertEquals("hsc", dao.getClassBySlug("hsc")?.slug)
        // Class 1 has Math at sortOrder 0, then Botany and Zoology both at 1 in name order, giving
        // 12, 11, 10; category 20 belongs to class 2 and is left out.
        assertEquals(listOf(12, 11, 10), dao.observeCategoriesForClass(1).first().map { it.id })
        // subject 100 is linked twice but listed once; Biology belongs to another class's category
        assertEquals(listOf("Chemistry", "Physics"), dao.observeSubjectsForCategories(listOf(10, 11)).first().map { it.name })
        // Neither chapter sets a sort key, so they come back in name order.
        assertEquals(listOf("Optics", "Waves"), dao.observeChaptersForSubject(100).first().map { it.name })
        // MCQs 2 and 3 share sortOrder 1 and come before MCQ 1 at sortOrder 2, with ties in id
        // order; MCQ 4 belongs to chapter 1001.
        assertEquals(listOf(mcqs[1], mcqs[2], mcqs[0]), dao.observeMcqsForChapter(1000).first())

        dao.upsertNotes(listOf(NoteEntity(1, "n", "<p/>", 1000, null)))
        dao.insertPendingAction(PendingSyncActionEntity(actionType = "attempt", endpointKey = "e", payloadJson = "{}", createdAtMs = 1))
        // The 4 matches the four MCQs, and the two 1s match the note and the pending action just
        // inserted; nothing else was written.
        assertEquals(OfflineSummaryCounts(4, 0, 0, 1, 0, 1), dao.observeOfflineSummary().first())
    }

    @Test fun attemptsAndMistakeCardsFollowTheirRules() = runBlocking {
        dao.upsertMcqs(listOf(mcq(1, 1000), mcq(2, 1000), mcq(3, 1000), mcq(4, 1001)))
        dao.upsertAttempt(UserAttemptEntity("LITE_MCQ", 1, 1000, "b", "wrong"))
        dao.upsertAttempt(UserAttemptEntity("LITE_MCQ", 4, 1001, "a", "correct"))
        dao.upsertAttempt(UserAttemptEntity("qb", 2, 1000, "b", "wrong"))
        // only LITE_MCQ attempts count as solved
        assertEquals(setOf(2, 3), dao.getUnsolvedRandomMcqs(listOf(1000), 10).map { it.id }.toSet())
        // The "qb" attempt on question 2 is also "wrong" but is not listed, so this query skips it
        // as well.
        assertEquals(listOf(1), dao.getAllWrongUserAttempts().map { it.questionId })

        dao.upsertMistakeCards(listOf(card("a", 1), card("b", 2)))
        // Active cards come newest updatedAtMs first: b at 2 before a at 1.
        assertEquals(listOf("b", "a"), dao.getActiveMistakeCards().map { it.cardKey })
        // Marking a as mastered at time 3 removes it from the active list, and the observed flow
        // reflects that.
        dao.setMistakeCardMastered("a", true, 3)
        assertEquals(listOf("b"), dao.observeActiveMistakeCards().first().map { it.cardKey })
        dao.setMistakeCardMastered("a", false, 4) // back on top: updatedAtMs bumped past b's
        assertEquals(listOf("a", "b"), dao.getActiveMistakeCards().map { it.cardKey })
    }

    @Test fun pendingActionsReplayOldestFirst() = runBlocking {
        // The rows are inserted out of order to show that the replay order comes from createdAtMs,
        // not from insertion order.
        for (at in listOf(30L, 10L, 20L)) dao.insertPendingAction(PendingSyncActionEntity(actionType = "t", endpointKey = "e$at", payloadJson = "{}", createdAtMs = at))
        val queued = dao.getAllPendingActions()
        assertEquals(listOf(10L, 20L, 30L), queued.map { it.createdAtMs })
        // queued was read before these changes: index 0 is the row at 10, which gains one retry,
        // and index 1 is the row at 20, which is deleted.
        dao.incrementPendingRetry(queued[0].id)
        dao.deletePendingAction(queued[1].id)
        assertEquals(listOf(10L to 1, 30L to 0), dao.getAllPendingActions().map { it.createdAtMs to it.retryCount })
        // The count flow sees the delete: three inserted, one removed.
        assertEquals(2, dao.observePendingActionCount().first())
    }
}
