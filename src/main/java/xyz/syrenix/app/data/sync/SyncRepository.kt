/*
 * Downloads a class's study content from the remote API into the local Room database, and records
 * the learner's answers and bookmarks locally. syncClass first reads a manifest of counts and page
 * numbers, then stores the subject and chapter structure, paged MCQs, notes, paged question-bank
 * questions and model-test questions, in that order, publishing each step to the progress flow.
 * Only after every step succeeds does it store the manifest's content version, which
 * backgroundDeltaSyncIfNeeded compares against the server to decide whether to download again. A
 * mutex lets only one sync run at a time. The extension functions at the end map DTOs to entities
 * and fill defaults for some null fields.
 */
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
import xyz.syrenix.app.data.local.BlogEntity
import xyz.syrenix.app.data.local.CategoryEntity
import xyz.syrenix.app.data.local.ChapterEntity
import xyz.syrenix.app.data.local.CourseEntity
import xyz.syrenix.app.data.local.LiveExamEntity
import xyz.syrenix.app.data.local.McqQuestionEntity
import xyz.syrenix.app.data.local.ModelTestEntity
import xyz.syrenix.app.data.local.ModelTestQuestionEntity
import xyz.syrenix.app.data.local.NoteEntity
import xyz.syrenix.app.data.local.QuestionBankEntity
import xyz.syrenix.app.data.local.QuestionBankQuestionEntity
import xyz.syrenix.app.data.local.StudyLogEntity
import xyz.syrenix.app.data.local.SubjectEntity
import xyz.syrenix.app.data.local.SyllabusEntity
import xyz.syrenix.app.data.local.SyncedClassEntity
import xyz.syrenix.app.data.local.T20Database
import xyz.syrenix.app.data.local.UserAttemptEntity
import xyz.syrenix.app.data.local.UserPrefs
import xyz.syrenix.app.data.local.VideoEntity
import xyz.syrenix.app.data.remote.BlogDto
import xyz.syrenix.app.data.remote.CategoryDto
import xyz.syrenix.app.data.remote.ChapterDto
import xyz.syrenix.app.data.remote.ClassDto
import xyz.syrenix.app.data.remote.CourseDto
import xyz.syrenix.app.data.remote.LiveExamDto
import xyz.syrenix.app.data.remote.McqDto
import xyz.syrenix.app.data.remote.ModelTestDto
import xyz.syrenix.app.data.remote.ModelTestQuestionDto
import xyz.syrenix.app.data.remote.NoteDto
import xyz.syrenix.app.data.remote.QbQuestionDto
import xyz.syrenix.app.data.remote.QuestionBankDto
import xyz.syrenix.app.data.remote.SubjectDto
import xyz.syrenix.app.data.remote.SyllabusDto
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.VideoDto
import xyz.syrenix.app.data.remote.toFlexibleBool

// ═══════════════════════════════════════════════════════════════════════════
// SyncRepository — paginated class downloader with progress reporting + delta sync
// ═══════════════════════════════════════════════════════════════════════════
class SyncRepository(
  private val db: T20Database,
  private val api: T20ApiService,
  private val prefs: UserPrefs,
  private val network: NetworkMonitor
) {
  /**
   * Internal rather than private, and handed to OfflineSyncStore for cache warming and for
   * flushing pending actions.
   */
  internal val dao = db.dao()
  /**
   * Taken with tryLock, never lock, so a second sync request returns at once instead of waiting
   * behind the running one.
   */
  private val syncMutex = Mutex()

  /**
   * One shared progress state that syncClass replaces wholesale at each step, so fields left out
   * of a new SyncProgressState go back to their defaults.
   */
  private val _progress = MutableStateFlow(SyncProgressState())
  val progress: StateFlow<SyncProgressState> = _progress.asStateFlow()

  /**
   * Stores the fetched classes only when the list is non-empty, so an empty response leaves the
   * cached classes in place; any exception is returned as Result.failure rather than thrown.
   */
  suspend fun fetchClasses(): Result<List<AcademicClassEntity>> = withContext(Dispatchers.IO) {
    return@withContext try {
      val dtos = api.getClasses().classes
      val entities = dtos.map { it.toEntity() }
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
    // Background runs return the failure without touching the progress flow, so a silent retry
    // never puts an error in front of the user.
    if (!network.checkNow()) {
      if (!isBackground) {
        _progress.value = _progress.value.copy(
          isSyncing = false,
          error = "ইন্টারনেট সংযোগ নেই। অফলাইন মোডে আগের ডাউনলোড করা ডেটা ব্যবহার করুন।"
        )
      }
      return@withContext Result.failure(IllegalStateException("ইন্টারনেট সংযোগ নেই। অফলাইন মোডে আগের ডাউনলোড করা ডেটা ব্যবহার করুন।"))
    }

    // Reports success when another sync holds the lock; backgroundDeltaSyncIfNeeded checks the
    // stored version afterwards for exactly this case.
    if (!syncMutex.tryLock()) {
      return@withContext Result.success(Unit) // Sync already running
    }

    try {
      // A blank slug becomes "all", which then keys every API call and the SyncedClassEntity row.
      val actualSlug = if (classSlug.isBlank()) "all" else classSlug
      _progress.value = SyncProgressState(
        isSyncing = true,
        isBackground = isBackground,
        percent = 2,
        stageTitle = "সার্ভারের সাথে সংযোগ হচ্ছে...",
        detailText = "কনটেন্ট তালিকা যাচাই করা হচ্ছে",
        classSlug = actualSlug
      )

      // The manifest's page counts are computed for this page size, so the same value must go to
      // every paged request below.
      val pageSize = 500
      val manifest = api.getManifest(actualSlug, pageSize)
      val counts = manifest.counts

      // One step per MCQ/question bank page, plus structure, notes and model tests
      val totalWeight = (counts.mcqPages.coerceAtLeast(0) + 2 + counts.qbPages.coerceAtLeast(0) + 1).coerceAtLeast(1)
      var completed = 0

      var totalMcqsDownloaded = 0

      fun emitStep(title: String, subtitle: String, downloadedMcqs: Int = _progress.value.downloadedMcqs) {
        // Completed steps fill the range up to 94 percent and the result is clamped to 4..98, so 0
        // of 8 shows 4 and 4 of 8 shows 47; only the final state reports 100.
        val percent = (completed.toFloat() / totalWeight * 94f).toInt().coerceIn(4, 98)
        _progress.value = SyncProgressState(
          isSyncing = true,
          isBackground = isBackground,
          percent = percent,
          stageTitle = title,
          detailText = subtitle,
          classSlug = actualSlug,
          downloadedMcqs = downloadedMcqs,
          totalMcqs = counts.mcqs
        )
      }

      emitStep("অধ্যায় ও বিষয় ডাউনলোড হচ্ছে...", "${counts.subjects}টি বিষয়, ${counts.chapters}টি অধ্যায়")
      val structureDto = api.getStructure(actualSlug)
      // Subjects and chapters are written in one transaction, and this must happen before the MCQ
      // and note pages because subjectOf reads the stored chapters.
      db.withTransaction {
        upsertSyncedStructure(structureDto)
      }
      completed++
      // MCQs and notes carry only their chapter; the chapter (stored with the structure above) gives the subject.
      val subjectOfChapter = mutableMapOf<Int, Int>()
      // Caches one chapter lookup per id; a chapter missing from the database maps to subject 0
      // instead of failing the page.
      suspend fun subjectOf(chapterId: Int) = subjectOfChapter.getOrPut(chapterId) { dao.getChapter(chapterId)?.subjectId ?: 0 }

      // When mcqPages is 0 the range is empty and the loop is skipped, which matches the zero
      // weight those pages were given.
      for (page in 1..counts.mcqPages) {
        emitStep("MCQ প্রশ্ন ডাউনলোড হচ্ছে...", "পেজ $page / ${counts.mcqPages} ($totalMcqsDownloaded / ${counts.mcqs} প্রশ্ন)", totalMcqsDownloaded)
        val mcqPage = api.getMcqs(actualSlug, page, pageSize)
        // An empty page writes nothing but still counts as a completed step.
        if (mcqPage.items.isNotEmpty()) {
          dao.upsertMcqs(mcqPage.items.map { it.toEntity().copy(subjectId = subjectOf(it.chapterId)) })
        }
        // Counts the items actually received, which can differ from the manifest's counts.mcqs.
        totalMcqsDownloaded += mcqPage.items.size
        completed++
        emitStep("MCQ প্রশ্ন সংরক্ষণ সম্পন্ন", "$totalMcqsDownloaded / ${counts.mcqs} প্রশ্ন অফলাইনে সেভ হয়েছে", totalMcqsDownloaded)
      }

      emitStep("অধ্যায়ভিত্তিক নোটস ডাউনলোড হচ্ছে...", "${counts.notes}টি নোটস", totalMcqsDownloaded)
      // Notes arrive in a single unpaged request and take one progress step.
      val notesPage = api.getNotes(actualSlug)
      if (notesPage.items.isNotEmpty()) {
        dao.upsertNotes(notesPage.items.map { it.toEntity().copy(subjectId = subjectOf(it.chapterId)) })
      }
      completed++

      var qbTotalFetched = 0
      // Follows the same pattern as the MCQ loop, but without a second progress update after each
      // page is saved.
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
      // Model-test questions also come in a single request.
      val modelPage = api.getModelTestQuestions(actualSlug)
      if (modelPage.items.isNotEmpty()) {
        dao.upsertModelTestQuestions(modelPage.items.map { it.toEntity() })
      }
      completed++

      val now = System.currentTimeMillis()
      // The content version is recorded only here, after all content is stored, so a failure at
      // any earlier step leaves the old or missing version and the next delta check downloads
      // again.
      dao.upsertSyncedClass(SyncedClassEntity(actualSlug, manifest.contentVersion, now, counts.mcqs, counts.notes, counts.qbQuestions))
      val currentPrefs = prefs.current()
      // A foreground sync always makes this class active; a background sync does so only when no
      // active class is set yet, so it never switches the user's choice.
      val shouldSetActiveClass = !(isBackground && currentPrefs.activeClassSlug.isNotBlank())
      if (shouldSetActiveClass) {
        // The name comes from the caller's value, else the stored class's bnName (or its name when
        // bnName is null or blank), else a label for "all" or the upper-cased slug, so "hsc" with
        // no stored row gives "HSC".
        val finalName = classDisplayName ?: dao.getClassBySlug(actualSlug)?.let { it.bnName?.ifBlank { it.name } ?: it.name } ?: (if (actualSlug == "all") "সব শ্রেণি (All)" else actualSlug.uppercase())
        prefs.setActiveClass(actualSlug, finalName)
        prefs.setOnboardingDone(true)
      }
      prefs.setLastSync(now)

      // Cache warming errors are swallowed so they cannot turn a completed download into a
      // failure; the token comes from the prefs read before setActiveClass.
      runCatching {
        OfflineSyncStore.warmOfflineCaches(dao, api, currentPrefs.authToken, actualSlug)
      }

      // Reports the manifest's MCQ count as downloaded, whatever number the pages actually
      // returned.
      _progress.value = SyncProgressState(
        isSyncing = false,
        isBackground = isBackground,
        percent = 100,
        stageTitle = "অফলাইন সিঙ্ক সম্পন্ন!",
        detailText = "${counts.mcqs}টি MCQ, ${counts.qbQuestions}টি প্রশ্নব্যাংক ও ${counts.notes}টি নোটস প্রস্তুত",
        classSlug = actualSlug,
        downloadedMcqs = counts.mcqs,
        totalMcqs = counts.mcqs,
        error = null
      )

      Result.success(Unit)
    } catch (e: Exception) {
      // Keeps the last step's fields and adds the error, so the UI can show where the sync
      // stopped.
      val msg = e.localizedMessage ?: "সিঙ্ক করতে সমস্যা হয়েছে। পুনরায় চেষ্টা করুন।"
      _progress.value = _progress.value.copy(isSyncing = false, error = msg)
      Result.failure(e)
    } finally {
      // Reached only after tryLock succeeded, because both early returns sit before the try.
      syncMutex.unlock()
    }
  }

  /**
   * Re-syncs the active class in the background when the server's content version has changed.
   */
  suspend fun backgroundDeltaSyncIfNeeded(): Result<Boolean> = withContext(Dispatchers.IO) {
    // Being offline counts as "nothing to do" (success with false), not as a failure.
    if (!network.checkNow()) return@withContext Result.success(false)

    val currentPrefs = prefs.current()
    // Delta sync needs onboarding to be finished and an active class to be set.
    if (!currentPrefs.onboardingDone || currentPrefs.activeClassSlug.isBlank()) {
      return@withContext Result.success(false)
    }

    return@withContext try {
      val activeSlug = currentPrefs.activeClassSlug
      if (currentPrefs.authToken.isNotBlank()) {
        // Queued offline actions are sent before the manifest request, and only when a token
        // exists; an exception here fails the whole call.
        OfflineSyncStore.flushPendingActions(dao, api, currentPrefs.authToken)
      }
      // Uses the same page size of 500 as syncClass.
      val manifest = api.getManifest(activeSlug, 500)
      val local = dao.getSyncedClass(activeSlug)

      // A class that was never synced (no local row) is treated the same as a changed version.
      if (local == null || local.contentVersion != manifest.contentVersion) {
        // Content changed on server, re-download in background
        syncClass(activeSlug, currentPrefs.activeClassName, isBackground = true).getOrThrow()
        // A sync that was already running returns success without saving this version yet.
        if (dao.getSyncedClass(activeSlug)?.contentVersion != manifest.contentVersion) {
          throw IllegalStateException("Sync already running")
        }
        Result.success(true)
      } else {
        // When the content is unchanged, caches are still refreshed, their errors are ignored, and
        // the last-sync time moves forward.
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
    sourceType: String = "LITE_MCQ"
  ): Unit = withContext(Dispatchers.IO) {
    // Read first so that answering a question keeps its existing bookmark flag.
    val existing = dao.getAttempt(sourceType, questionId)
    // A null or blank answer is stored as "skipped" whatever isCorrect says.
    val status = if (selectedAnswer.isNullOrBlank()) "skipped" else (if (isCorrect) "correct" else "wrong")
    dao.upsertAttempt(
      UserAttemptEntity(
        sourceType = sourceType,
        questionId = questionId,
        chapterId = chapterId,
        selectedAnswer = selectedAnswer,
        status = status,
        bookmarked = existing?.bookmarked ?: false,
        updatedAtMs = System.currentTimeMillis()
      )
    )

    // Log activity stats if it's an actual answer solved
    if (!selectedAnswer.isNullOrBlank()) {
      // The log key is the date in the device's default time zone; Locale.US keeps the digits
      // ASCII whatever the device language is.
      val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
      val todayStr = sdf.format(Date())
      val logEntity = dao.getStudyLog(todayStr)
      // For example, a log of 5 solved and 3 correct becomes 6 and 4 after a correct answer; a
      // missing log starts from 0.
      val newSolved = (logEntity?.solvedCount ?: 0) + 1
      val newCorrect = (logEntity?.correctCount ?: 0) + if (isCorrect) 1 else 0
      dao.upsertStudyLog(StudyLogEntity(todayStr, newSolved, newCorrect))
    }
  }

  /** Toggles the bookmark state of a question locally. */
  suspend fun toggleBookmark(questionId: Int, chapterId: Int, sourceType: String = "LITE_MCQ"): Unit = withContext(Dispatchers.IO) {
    // Keeps the stored answer and status; a question with no attempt yet gets a new row marked
    // "skipped".
    val existing = dao.getAttempt(sourceType, questionId)
    val nextBookmarked = !(existing?.bookmarked ?: false)
    dao.upsertAttempt(
      UserAttemptEntity(
        sourceType = sourceType,
        questionId = questionId,
        chapterId = chapterId,
        selectedAnswer = existing?.selectedAnswer,
        status = existing?.status ?: "skipped",
        bookmarked = nextBookmarked,
        updatedAtMs = System.currentTimeMillis()
      )
    )
  }
}

// Maps remote DTOs to local entities.

fun ClassDto.toEntity() = AcademicClassEntity(
    id = id,
    name = name, bnName = bnName, slug = slug,
    tier = tier, subtitle = subtitle,
    badgeColor = badgeColor, sortOrder = sortOrder,
    showQuestionBank = showQuestionBank, showLiveExam = showLiveExam,
    subjectsCount = subjectsCount, mcqsCount = mcqsCount,
    questionBanksCount = questionBanksCount, notesCount = notesCount
)

/**
 * The server's flag fields go through toFlexibleBool before they are stored as booleans.
 */
fun CategoryDto.toEntity() = CategoryEntity(
    id = id, name = name, slug = slug,
    parentId = parentId, academicClassId = academicClassId,
    mcq = mcq.toFlexibleBool(), modelTest = modelTest.toFlexibleBool(),
    liveExam = liveExam.toFlexibleBool(), questionBank = questionBank.toFlexibleBool(),
    video = video.toFlexibleBool(), notes = notes.toFlexibleBool(),
    active = active.toFlexibleBool()
)

/**
 * Uses the same flag conversion as categories, with subjects linked through parentId.
 */
fun SubjectDto.toEntity() = SubjectEntity(
    id = id, name = name, slug = slug, parentId = parentId,
    mcq = mcq.toFlexibleBool(), modelTest = modelTest.toFlexibleBool(),
    liveExam = liveExam.toFlexibleBool(), questionBank = questionBank.toFlexibleBool(),
    video = video.toFlexibleBool(), notes = notes.toFlexibleBool(),
    active = active.toFlexibleBool()
)

/**
 * Keeps subjectId, which syncClass later uses to resolve the subject of MCQs and notes.
 */
fun ChapterDto.toEntity() = ChapterEntity(
    id = id, name = name, slug = slug, description = description,
    mcq = mcq.toFlexibleBool(), modelTest = modelTest.toFlexibleBool(),
    liveExam = liveExam.toFlexibleBool(), questionBank = questionBank.toFlexibleBool(),
    notes = notes.toFlexibleBool(), subjectId = subjectId
)

/**
 * Null question text, answers and correct answer become empty strings, while explanation stays
 * nullable; subjectId is not set here, and syncClass fills it in with copy.
 */
fun McqDto.toEntity() = McqQuestionEntity(
    id = id,
    question = question ?: "",
    answer1 = answer1 ?: "", answer2 = answer2 ?: "", answer3 = answer3 ?: "", answer4 = answer4 ?: "",
    correctAnswer = correctAnswer ?: "",
    explanation = explanation, chapterId = chapterId,
    updatedAt = updatedAt
)

/**
 * Null title and html become empty strings; like MCQs, the subject is added later by syncClass.
 */
fun NoteDto.toEntity() = NoteEntity(
    id = id, title = title ?: "", html = html ?: "",
    chapterId = chapterId, updatedAt = updatedAt
)

/**
 * Copies every field straight across.
 */
fun QuestionBankDto.toEntity() = QuestionBankEntity(
    id = id, name = name, slug = slug, description = description,
    categoryId = categoryId
)

/**
 * Unlike MCQ and model-test questions, nothing here is defaulted. Null fields from the server
 * reach the entity unchanged.
 */
fun QbQuestionDto.toEntity() = QuestionBankQuestionEntity(
    id = id, title = title, html = html,
    question = question, answer1 = answer1, answer2 = answer2,
    answer3 = answer3, answer4 = answer4,
    correctAnswer = correctAnswer, explanation = explanation,
    questionBankId = questionBankId, updatedAt = updatedAt
)

/**
 * Copies every field straight across, including marks and duration.
 */
fun ModelTestDto.toEntity() = ModelTestEntity(
    id = id, name = name, slug = slug, description = description,
    marks = marks, duration = duration, categoryId = categoryId
)

/**
 * Fills empty strings for null text in the same way as the MCQ mapping.
 */
fun ModelTestQuestionDto.toEntity() = ModelTestQuestionEntity(
    id = id,
    question = question ?: "",
    answer1 = answer1 ?: "", answer2 = answer2 ?: "",
    answer3 = answer3 ?: "", answer4 = answer4 ?: "",
    correctAnswer = correctAnswer ?: "",
    explanation = explanation,
    modelTestId = modelTestId
)

/**
 * An OMR time of zero or less falls back to the exam duration, so omrMinutes 0 with duration 30
 * stores 30.
 */
fun LiveExamDto.toEntity() = LiveExamEntity(
    id = id, topic = topic, slug = slug, description = description,
    marks = marks, passingMarks = passingMarks, negativeMarks = negativeMarks,
    duration = duration,
    omrMinutes = if (omrMinutes > 0) omrMinutes else duration,
    liveAt = liveAt, subjectId = subjectId,
    questionsCount = questionsCount, attendeeCount = attendeeCount,
    hasAttempted = hasAttempted, hasCorrections = hasCorrections,
    isHtml = isHtml
)

/**
 * Stored per subject, with no id of its own.
 */
fun SyllabusDto.toEntity() = SyllabusEntity(
    subjectId = subjectId, title = title, contentHtml = contentHtml, updatedAt = updatedAt
)

/**
 * A missing source type becomes "youtube", missing flags become false, and a missing home sort
 * order becomes 0.
 */
fun VideoDto.toEntity() = VideoEntity(
    id = id, title = title, slug = slug, thumbnail = thumbnail,
    videoUrl = videoUrl, youtubeId = youtubeId,
    sourceType = sourceType ?: "youtube",
    allowOfflineDownload = allowOfflineDownload ?: false,
    showOnHome = showOnHome ?: false,
    homeSortOrder = homeSortOrder ?: 0,
    durationMinutes = durationMinutes,
    fileSizeBytes = fileSizeBytes,
    description = description, subjectId = subjectId, chapterId = chapterId
)

/**
 * Copies every course field unchanged, including prices and validity.
 */
fun CourseDto.toEntity() = CourseEntity(
    id = id, title = title, subtitle = subtitle, slug = slug,
    thumbnail = thumbnail, coverImage = coverImage,
    feature1 = feature1, feature2 = feature2, feature3 = feature3,
    classes = classes, sheets = sheets, exams = exams,
    leftContent = leftContent, rightContent = rightContent,
    price = price, salePrice = salePrice, validity = validity
)

/**
 * Only a null body is defaulted, to an empty string.
 */
fun BlogDto.toEntity() = BlogEntity(
    id = id, title = title, slug = slug, body = body ?: "",
    image = image, createdAt = createdAt
)
