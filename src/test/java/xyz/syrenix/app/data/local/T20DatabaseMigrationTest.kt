/*
 * Builds a schema-version-2 database file with raw SQLite, opens it through
 * T20Database.getInstance so that Room runs MIGRATION_2_3 and 3_4, then reads and writes through
 * the DAO to show that the old rows survive and the new columns and tables work. Each v2 line is a
 * CREATE TABLE body written in one-letter type codes, which the types map expands. getInstance's
 * static field is cleared by reflection before the file is written and after the test, so
 * getInstance opens this file rather than a database cached from an earlier test.
 */
package xyz.syrenix.app.data.local

import android.app.Application
import android.database.sqlite.SQLiteDatabase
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
class T20DatabaseMigrationTest {
    // v4 minus what MIGRATION_2_3 and 3_4 add; I/i INTEGER, T/t TEXT, R/r REAL, capital = NOT NULL
    private val v2 = """
classes(id I,name T,bnName t,slug T,tier t,subtitle t,badgeColor t,sortOrder I,showQuestionBank I,showLiveExam I,subjectsCount I,mcqsCount I,questionBanksCount I,notesCount I,active I,PRIMARY KEY(id))
categories(id I,name T,slug T,parentId i,classId i,mcq I,modelTest I,liveExam I,questionBank I,video I,notes I,active I,sortOrder I,PRIMARY KEY(id))
category_subject_cross_ref(categoryId I,subjectId I,PRIMARY KEY(categoryId,subjectId))
subjects(id I,name T,slug T,parentId i,mcq I,modelTest I,liveExam I,questionBank I,video I,notes I,active I,PRIMARY KEY(id))
courses(id I,title T,subtitle t,slug T,thumbnail t,coverImage t,feature1 t,feature2 t,feature3 t,classes t,sheets t,exams t,leftContent t,rightContent t,price R,salePrice r,validity I,sortOrder I,PRIMARY KEY(id))
model_tests(id I,name T,slug T,description t,marks I,duration I,categoryId I,globalDisplay I,PRIMARY KEY(id))
model_test_questions(id I,question T,answer1 T,answer2 T,answer3 T,answer4 T,correctAnswer T,explanation t,modelTestId I,questionNo I,PRIMARY KEY(id))
category_model_test_cross_ref(categoryId I,modelTestId I,PRIMARY KEY(categoryId,modelTestId))
mcq_questions(id I,questionHtml T,answer1 T,answer2 T,answer3 T,answer4 T,correctAnswer T,explanation t,chapterId I,updatedAt t,questionText t,subjectId I,sortOrder I,PRIMARY KEY(id))
user_attempts(sourceType T,questionId I,chapterId I,selectedAnswer t,userAnswer T,saveForLater I,updatedAtMs I,PRIMARY KEY(sourceType,questionId))
live_exams(id I,topic T,slug T,description t,marks I,passingMarks I,negativeMarks I,duration I,liveAt t,subjectId I,questionsCount I,isHtml I,PRIMARY KEY(id))
notes(id I,title T,html T,chapterId I,updatedAt t,subjectId I,PRIMARY KEY(id))
videos(id I,title T,slug T,thumbnail t,videoUrl t,youtubeId t,sourceType T,allowOfflineDownload I,durationMinutes i,fileSizeBytes i,description t,subjectId I,sortOrder I,PRIMARY KEY(id))
chapters(id I,name T,slug T,description t,mcq I,modelTest I,liveExam I,questionBank I,notes I,subjectId I,PRIMARY KEY(id))
question_banks(id I,title T,slug T,description t,categoryId I,globalDisplay I,PRIMARY KEY(id,categoryId))
question_bank_questions(id I,title t,html t,question t,answer1 t,answer2 t,answer3 t,answer4 t,correctAnswer t,explanation t,questionBankId I,updatedAt t,questionNo I,PRIMARY KEY(id,questionBankId))
category_question_bank_cross_ref(categoryId I,questionBankId I,PRIMARY KEY(categoryId,questionBankId))
blogs(id I,title T,slug T,body T,image t,publishedAt t,excerpt t,PRIMARY KEY(id))
study_logs(date T,solvedCount I,correctCount I,PRIMARY KEY(date))
synced_classes(slug T,contentVersion T,syncedAtMs I,mcqCount I,noteCount I,qbQuestionCount I,sortOrder I,PRIMARY KEY(slug))
room_master_table(id INTEGER PRIMARY KEY,identity_hash TEXT)
""".trim().lines()
    /**
     * The regex in the test replaces a space plus one code letter that is followed by a comma or
     * ")". "id I," becomes "id INTEGER NOT NULL,", while column names and the full words on the
     * room_master_table line stay as they are.
     */
    private val types = mapOf("I" to "INTEGER NOT NULL", "i" to "INTEGER", "T" to "TEXT NOT NULL", "t" to "TEXT", "R" to "REAL NOT NULL", "r" to "REAL")
    // getInstance keeps its database in a static field, which outlives one Robolectric test
    private val instance = T20Database::class.java.getDeclaredField("instance").apply { isAccessible = true }

    /**
     * Closes the database getInstance opened and clears the field, so the next getInstance builds
     * a new one.
     */
    @After fun close() {
        (instance.get(null) as T20Database?)?.close()
        instance.set(null, null)
    }

    @Test fun version2FileKeepsItsRowsThroughMigrationsTo4() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Cleared before the file is written, so no cached database from another test holds this
        // path open.
        instance.set(null, null)
        // The test relies on this being the file getInstance opens; mkdirs creates the databases
        // folder, which may not exist yet in a fresh sandbox.
        val file = context.getDatabasePath("syrenix_offline_v1.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            v2.forEach { db.execSQL("CREATE TABLE " + Regex(" ([IiTtRr])(?=[,)])").replace(it) { m -> " " + types[m.groupValues[1]] }) }
            // Adds the two indexes of the v2 schema; Room checks a migrated table's indices
            // against its entity, so leaving them out could fail the open.
            db.execSQL("CREATE INDEX index_subjects_parentId ON subjects(parentId)")
            db.execSQL("CREATE UNIQUE INDEX index_blogs_slug ON blogs(slug)")
            // Gives room_master_table one row, as a Room-created file would have.
            db.execSQL("INSERT INTO room_master_table VALUES(42, 'v2')")
            // Thirteen values, one for each v2 videos column; any columns the migrations add must
            // take their defaults.
            db.execSQL("INSERT INTO videos VALUES(5,'Intro','intro',NULL,NULL,'yt5','youtube',0,NULL,NULL,NULL,100,3)")
            db.execSQL("INSERT INTO live_exams VALUES(9,'Mock','mock',NULL,50,20,0,30,NULL,100,50,0)")
            // Setting user_version to 2 is what makes Room treat the file as version 2 and run
            // both migrations on open.
            db.version = 2
        }

        val dao = T20Database.getInstance(context).dao()
        // The v2 row must come back unchanged, with VideoEntity's defaults for the fields the test
        // does not pass.
        assertEquals(VideoEntity(5, "Intro", "intro", null, null, "yt5", description = null, subjectId = 100, sortOrder = 3),
            dao.observeAllVideos().first().single())
        dao.markLiveExamAttempted("mock")
        // hasAttempted and omrMinutes are missing from the v2 live_exams line, so the migrations
        // must add them; omrMinutes reads 0 for the old row.
        assertEquals(listOf(true to 0), dao.observeAllLiveExams().first().map { it.hasAttempted to it.omrMinutes })
        // The pending action and mistake card tables are not in v2 at all, so writing to them
        // shows that the migrations created them.
        dao.insertPendingAction(PendingSyncActionEntity(actionType = "t", endpointKey = "e", payloadJson = "{}", createdAtMs = 1))
        dao.upsertMistakeCard(MistakeCardEntity("k", "mcq", "MCQ", questionHtml = "q", answer1 = "a", answer2 = "b",
            answer3 = "c", answer4 = "d", correctAnswer = "a"))
        assertEquals(1, dao.observeOfflineSummary().first().pendingActions)
        assertEquals(listOf("k"), dao.getActiveMistakeCards().map { it.cardKey })
    }
}
