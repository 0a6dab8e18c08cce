package xyz.syrenix.app.data.sync

import androidx.room.withTransaction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import xyz.syrenix.app.data.local.AcademicClassEntity
import xyz.syrenix.app.data.local.StudyLogEntity
import xyz.syrenix.app.data.local.SyncedClassEntity
import xyz.syrenix.app.data.local.T20Database
import xyz.syrenix.app.data.local.UserAttemptEntity
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.remote.T20ApiService

// ═══════════════════════════════════════════════════════════════════════════
// SyncRepository — paginated class downloader with progress reporting + delta sync
// ═══════════════════════════════════════════════════════════════════════════
class SyncRepository(
  private val db: T20Database,
  private val api: T20ApiService,
  private val prefs: UserPrefs,
  private val network: NetworkMonitor
) {
  private val dao = db.dao()
  private val syncMutex = Mutex()

  private val _progress = MutableStateFlow(SyncProgressState())
  val progress: StateFlow<SyncProgressState> = _progress.asStateFlow()

  suspend fun fetchClasses(): Result<List<AcademicClassEntity>> = withContext(Dispatchers.IO) {
    return@withContext try {
      val dtos = api.getClasses().classes
      val entities = dtos.map { it.toEntity() }
      // An empty response leaves the stored class list as it was.
      if (entities.isNotEmpty()) {
        dao.upsertClasses(entities)
      }
      Result.success(entities)
    } catch (e: Exception) {
      Result.failure(e)
    }
  }

  /**
   * Downloads the complete content of a class page by page, reporting progress.
   */
  suspend fun syncClass(
    classSlug: String,
    classDisplayName: String? = null,
    isBackground: Boolean = false
  ): Result<Unit> = withContext(Dispatchers.IO) {
    // Offline is checked before taking the lock. A background caller gets the failure but leaves
    // the visible progress state untouched.
    if (!network.checkNow()) {
      if (!isBackground) {
        _progress.value = _progress.value.copy(
          isRunning = false,
          error = "ইন্টারনেট সংযোগ নেই। অফলাইন মোডে আগের ডাউনলোড করা ডেটা ব্যবহার করুন।"
        )
      }
      return@withContext Result.failure(IllegalStateException("ইন্টারনেট সংযোগ নেই। অফলাইন মোডে আগের ডাউনলোড করা ডেটা ব্যবহার করুন।"))
    }

    // tryLock does not wait: a second call while a sync is running returns success at once without
    // downloading anything. The early returns above and here sit outside the try, so the finally
    // unlock only runs for a call that holds the lock.
    if (!syncMutex.tryLock()) {
      return@withContext Result.success(Unit) // Sync already running
    }

    try {
      // A blank slug means every class, and "all" becomes the key for the manifest, the progress
      // state and the synced-class row.
      val actualSlug = if (classSlug.isBlank()) "all" else classSlug
      _progress.value = SyncProgressState(
        isRunning = true,
        isBackground = isBackground,
        percent = 2,
        title = "সার্ভারের সাথে সংযোগ হচ্ছে...",
        subtitle = "কনটেন্ট তালিকা যাচাই করা হচ্ছে",
        classSlug = actualSlug
      )

      val pageSize = 500
      val manifest = api.getManifest(actualSlug, pageSize)
      val counts = manifest.counts

      // One step per MCQ/question bank page, plus structure, notes and model tests
      val totalWeight = (counts.mcqPages.coerceAtLeast(0) + 2 + counts.qbPages.coerceAtLeast(0) + 1).coerceAtLeast(1)
      var completed = 0

      var totalMcqsDownloaded = 0

      fun emitStep(title: String, subtitle: String, downloadedMcqs: Int = _progress.value.downloadedMcqs) {
        // Steps are scaled into 0..94 and then clamped to 4..98, so 100 appears only on
        // completion. For example, 9 steps with 3 done gives 3/9*94 = 31.
        val percent = (completed.toFloat() / totalWeight * 94f).toInt().coerceIn(4, 98)
        _progress.value = SyncProgressState(
          isRunning = true,
          isBackground = isBackground,
          percent = percent,
          title = title,
          subtitle = subtitle,
          classSlug = actualSlug,
          downloadedMcqs = downloadedMcqs,
          totalMcqs = counts.mcqs
        )
      }

      emitStep("অধ্যায় ও বিষয় ডাউনলোড হচ্ছে...", "${counts.subjects}টি বিষয়, ${counts.chapters}টি অধ্যায়")
      val structureDto = api.getStructure(actualSlug)
      // Structure is written atomically, while each content page below is upserted on its own as
      // it arrives.
      db.withTransaction {
        saveStructure(structureDto, this@SyncRepository)
      }
      completed++

      for (page in 1..counts.mcqPages) {
        emitStep("MCQ প্রশ্ন ডাউনলোড হচ্ছে...", "পেজ $page / ${counts.mcqPages} ($totalMcqsDownloaded / ${counts.mcqs} প্রশ্ন)", totalMcqsDownloaded)
        val mcqPage = api.getMcqs(actualSlug, page, pageSize)
        if (mcqPage.items.isNotEmpty()) {
          dao.upsertMcqs(mcqPage.items.map { it.toEntity() })
        }
        totalMcqsDownloaded += mcqPage.items.size
        completed++
        emitStep("MCQ প্রশ্ন সংরক্ষণ সম্পন্ন", "$totalMcqsDownloaded / ${counts.mcqs} প্রশ্ন অফলাইনে সেভ হয়েছে", totalMcqsDownloaded)
      }

      emitStep("অধ্যায়ভিত্তিক নোটস ডাউনলোড হচ্ছে...", "${counts.notes}টি নোটস", totalMcqsDownloaded)
      val notesPage = api.getNotes(actualSlug)
      if (notesPage.items.isNotEmpty()) {
        dao.upsertNotes(notesPage.items.map { it.toEntity() })
      }
      completed++

      var qbTotalFetched = 0
      for (page in 1..counts.qbPages) {
        emitStep("প্রশ্নব্যাংক ডাউনলোড হচ্ছে...", "পেজ $page / ${counts.qbPages} ($qbTotalFetched / ${counts.qbQuestions} প্রশ্ন)", totalMcqsDownloaded)
        val qbPage = api.getQuestionBankQuestions(actualSlug, page, pageSize)
        if (qbPage.items.isNotEmpty()) {
          dao.upsertQuestionBankQuestions(qbPage.items.map { it.toEntity() })
        }
        qbTotalFetched += qbPage.items.size
        completed++
      }

      emitStep("মডেল টেস্ট প্রশ্ন ডাউনলোড হচ্ছে...", "${counts.modelTestQuestions}টি প্রশ্ন", totalMcqsDownloaded)
      val modelPage = api.getModelTestQuestions(actualSlug)
      if (modelPage.items.isNotEmpty()) {
        dao.upsertModelTestQuestions(modelPage.items.map { it.toEntity() })
      }
      completed++

      val now = System.currentTimeMillis()
      // The manifest's contentVersion is recorded only after every page is saved. A sync that
      // fails midway keeps the old version, so the next delta check downloads again.
      dao.upsertSyncedClass(SyncedClassEntity(actualSlug, manifest.contentVersion, now, counts.mcqs, counts.notes, counts.qbQuestions))
      val currentPrefs = prefs.current()
      // A background sync never replaces an active class the user already chose. A foreground sync
      // always sets it and marks onboarding done.
      val shouldSetActiveClass = !(isBackground && currentPrefs.activeClassSlug.isNotBlank())
      if (shouldSetActiveClass) {
        // The name comes from the caller, then the stored class's non-blank bnName, then its name,
        // then a label built from the slug.
        val finalName = classDisplayName ?: dao.getClassBySlug(actualSlug)?.let { it.bnName?.ifBlank { it.name } ?: it.name } ?: (if (actualSlug == "all") "সব শ্রেণি (All)" else actualSlug.uppercase())
        prefs.setActiveClass(actualSlug, finalName)
        prefs.setOnboardingDone(true)
      }
      prefs.setLastSync(now)

      // Cache warming failures are swallowed so a finished content download still reports success.
      runCatching {
        OfflineSyncStore.warmOfflineCaches(dao, api, currentPrefs.authToken, actualSlug)
      }

      _progress.value = SyncProgressState(
        isRunning = false,
        isBackground = isBackground,
        percent = 100,
        title = "অফলাইন সিঙ্ক সম্পন্ন!",
        subtitle = "${counts.mcqs}টি MCQ, ${counts.qbQuestions}টি প্রশ্নব্যাংক ও ${counts.notes}টি নোটস প্রস্তুত",
        classSlug = actualSlug,
        downloadedMcqs = counts.mcqs,
        totalMcqs = counts.mcqs,
        error = null
      )

      Result.success(Unit)
    } catch (e: Exception) {
      val msg = e.localizedMessage ?: "সিঙ্ক করতে সমস্যা হয়েছে। পুনরায় চেষ্টা করুন।"
      // copy keeps the last percent and title, so the UI shows where the sync stopped.
      _progress.value = _progress.value.copy(isRunning = false, error = msg)
      Result.failure(e)
    } finally {
      syncMutex.unlock()
    }
  }

  /**
   * Re-syncs the active class in the background when the server's content version has changed.
   */
  suspend fun backgroundDeltaSyncIfNeeded(): Result<Boolean> = withContext(Dispatchers.IO) {
    // Being offline counts as "nothing to do", not as a failure.
    if (!network.checkNow()) return@withContext Result.success(false)

    val currentPrefs = prefs.current()
    if (!currentPrefs.onboardingDone || currentPrefs.activeClassSlug.isBlank()) {
      return@withContext Result.success(false)
    }

    return@withContext try {
      val activeSlug = currentPrefs.activeClassSlug
      if (currentPrefs.authToken.isNotBlank()) {
        // Queued offline actions go up before the manifest check, and only when a token exists.
        OfflineSyncStore.flushPendingActions(dao, api, currentPrefs.authToken)
      }
      val manifest = api.getManifest(activeSlug, 500)
      val local = dao.getSyncedClass(activeSlug)

      if (local == null || local.contentVersion != manifest.contentVersion) {
        // Content changed on server, re-download in background
        syncClass(activeSlug, currentPrefs.activeClassName, isBackground = true)
        Result.success(true)
      } else {
        runCatching {
          OfflineSyncStore.warmOfflineCaches(dao, api, currentPrefs.authToken, activeSlug)
        }
        prefs.setLastSync(System.currentTimeMillis())
        Result.success(false)
      }
    } catch (e: Exception) {
      Result.failure(e)
    }
  }

  /** Stores an answer or skip for a question and counts answers in today's study log. */
  suspend fun recordMcqAttempt(
    questionId: Int,
    chapterId: Int,
    selectedAnswer: String?,
    isCorrect: Boolean,
    sourceType: String = "mcq"
  ): Unit = withContext(Dispatchers.IO) {
    val existing = dao.getAttempt(sourceType, questionId)
    // A null or blank answer is stored as "skipped", and isCorrect is then ignored.
    val status = if (selectedAnswer.isNullOrBlank()) "skipped" else (if (isCorrect) "correct" else "wrong")
    dao.upsertAttempt(
      UserAttemptEntity(
        sourceType = sourceType,
        questionId = questionId,
        chapterId = chapterId,
        selectedAnswer = selectedAnswer,
        status = status,
        bookmarked = existing?.bookmarked ?: false,
        firstSeenAt = System.currentTimeMillis()
      )
    )

    // Log activity stats if it's an actual answer solved
    if (!selectedAnswer.isNullOrBlank()) {
      // The day key uses the device's default time zone. Locale.US keeps the digits ASCII so the
      // same day always maps to the same row.
      val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
      val todayStr = sdf.format(Date())
      val logEntity = dao.getStudyLog(todayStr)
      // Only real answers are counted. For example, an existing 4 solved and 3 correct plus one
      // wrong answer becomes 5 and 3.
      val newSolved = (logEntity?.solvedCount ?: 0) + 1
      val newCorrect = (logEntity?.correctCount ?: 0) + if (isCorrect) 1 else 0
      dao.upsertStudyLog(StudyLogEntity(todayStr, newSolved, newCorrect))
    }
  }

  /** Toggles the bookmark state of a question locally. */
  suspend fun toggleBookmark(questionId: Int, chapterId: Int, sourceType: String = "mcq"): Unit = withContext(Dispatchers.IO) {
    val existing = dao.getAttempt(sourceType, questionId)
    // With no stored attempt the question becomes bookmarked with status "skipped".
    val nextBookmarked = !(existing?.bookmarked ?: false)
    dao.upsertAttempt(
      UserAttemptEntity(
        sourceType = sourceType,
        questionId = questionId,
        chapterId = chapterId,
        selectedAnswer = existing?.selectedAnswer,
        status = existing?.status ?: "skipped",
        bookmarked = nextBookmarked,
        firstSeenAt = System.currentTimeMillis()
      )
    )
  }
}
