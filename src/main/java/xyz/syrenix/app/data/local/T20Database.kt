/*
 * Provides the single Room database for the offline store and carries older files up to schema
 * version 4. getInstance builds it lazily under a lock and gives each caller the same object,
 * whose dao() exposes all queries. A version-2 file runs MIGRATION_2_3 then MIGRATION_3_4 in
 * order; a file at any other older version has no path and is wiped and rebuilt.
 */
package xyz.syrenix.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising version needs a matching Migration or falls to the destructive rebuild; exportSchema =
 * false writes no schema JSON.
 */
@Database(
    entities = [
        AcademicClassEntity::class,
        CategoryEntity::class,
        CategorySubjectCrossRef::class,
        SubjectEntity::class,
        CourseEntity::class,
        ModelTestEntity::class,
        ModelTestQuestionEntity::class,
        CategoryModelTestCrossRef::class,
        McqQuestionEntity::class,
        UserAttemptEntity::class,
        LiveExamEntity::class,
        NoteEntity::class,
        VideoEntity::class,
        ChapterEntity::class,
        QuestionBankEntity::class,
        QuestionBankQuestionEntity::class,
        CategoryQuestionBankCrossRef::class,
        BlogEntity::class,
        StudyLogEntity::class,
        PendingSyncActionEntity::class,
        SyncedClassEntity::class,
        MistakeCardEntity::class,
        SyllabusEntity::class,
        CachedJsonEntity::class
    ],
    version = 4,
    exportSchema = false
)
abstract class T20Database : RoomDatabase() {
    abstract fun dao(): T20Dao

    companion object {
        @Volatile
        private var instance: T20Database? = null

        fun getInstance(context: Context): T20Database {
            // The second null check inside synchronized stops two threads that both saw null from
            // building two databases.
            return instance ?: synchronized(this) {
                // applicationContext keeps the singleton from holding a shorter-lived context;
                // without a migration path fallbackToDestructiveMigration drops every table,
                // losing attempts, mistake cards and queued actions.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    T20Database::class.java,
                    "syrenix_offline_v1.db"
                )
                    .addMigrations(MIGRATION_2_3, MIGRATION_3_4)
                    .fallbackToDestructiveMigration()
                    .build().also { instance = it }
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The column is nullable, so existing videos get NULL chapterId and need no
                // default.
                db.execSQL("ALTER TABLE videos ADD COLUMN chapterId INTEGER")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite only accepts ADD COLUMN NOT NULL with a default, so existing rows start
                // at 0, e.g. hasAttempted stays 0 until markLiveExamAttempted runs.
                db.execSQL("ALTER TABLE live_exams ADD COLUMN omrMinutes INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE live_exams ADD COLUMN attendeeCount INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE live_exams ADD COLUMN hasAttempted INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE live_exams ADD COLUMN hasCorrections INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE videos ADD COLUMN showOnHome INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE videos ADD COLUMN homeSortOrder INTEGER NOT NULL DEFAULT 0")
                // Columns and nullability must match SyllabusEntity, with updatedAt the only
                // nullable one; Room validates the migrated schema against its entities and fails
                // on open if they differ.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS syllabuses (
                        subjectId INTEGER NOT NULL PRIMARY KEY,
                        title TEXT NOT NULL,
                        contentHtml TEXT NOT NULL,
                        updatedAt TEXT
                    )
                    """.trimIndent()
                )
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS cached_json (
                        cacheKey TEXT NOT NULL PRIMARY KEY,
                        json TEXT NOT NULL,
                        updatedAtMs INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // AUTOINCREMENT never reuses ids of deleted rows, so an id a caller still holds
                // cannot point to a newer action.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS pending_sync_actions (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        actionType TEXT NOT NULL,
                        endpointKey TEXT NOT NULL,
                        payloadJson TEXT NOT NULL,
                        createdAtMs INTEGER NOT NULL,
                        retryCount INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // Index names follow Room's index_<table>_<column> pattern, which its schema check
                // compares against.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pending_sync_actions_actionType ON pending_sync_actions(actionType)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pending_sync_actions_createdAtMs ON pending_sync_actions(createdAtMs)")
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS mistake_cards (
                        cardKey TEXT NOT NULL PRIMARY KEY,
                        sourceType TEXT NOT NULL,
                        sourceLabel TEXT NOT NULL,
                        subjectId INTEGER NOT NULL,
                        chapterId INTEGER NOT NULL,
                        questionHtml TEXT NOT NULL,
                        answer1 TEXT NOT NULL,
                        answer2 TEXT NOT NULL,
                        answer3 TEXT NOT NULL,
                        answer4 TEXT NOT NULL,
                        correctAnswer TEXT NOT NULL,
                        explanationHtml TEXT,
                        lastWrongAnswer TEXT,
                        mastered INTEGER NOT NULL,
                        updatedAtMs INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_mistake_cards_sourceType ON mistake_cards(sourceType)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_mistake_cards_subjectId ON mistake_cards(subjectId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_mistake_cards_chapterId ON mistake_cards(chapterId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_mistake_cards_mastered ON mistake_cards(mastered)")
            }
        }
    }
}
