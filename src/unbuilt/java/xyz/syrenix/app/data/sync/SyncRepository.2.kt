package xyz.syrenix.app.data.sync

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
import xyz.syrenix.app.data.local.SubjectEntity
import xyz.syrenix.app.data.local.SyllabusEntity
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
import xyz.syrenix.app.data.remote.VideoDto
import xyz.syrenix.app.data.remote.toFlexibleBool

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
 * Every feature flag and active go through toFlexibleBool before storage rather than being copied
 * directly.
 */
fun CategoryDto.toEntity() = CategoryEntity(
    id = id, name = name, slug = slug,
    parentId = parentId, academicClassId = academicClassId,
    mcq = mcq.toFlexibleBool(), modelTest = modelTest.toFlexibleBool(),
    liveExam = liveExam.toFlexibleBool(), questionBank = questionBank.toFlexibleBool(),
    video = video.toFlexibleBool(), notes = notes.toFlexibleBool(),
    active = active.toFlexibleBool()
)

fun SubjectDto.toEntity() = SubjectEntity(
    id = id, name = name, slug = slug, parentId = parentId,
    mcq = mcq.toFlexibleBool(), modelTest = modelTest.toFlexibleBool(),
    liveExam = liveExam.toFlexibleBool(), questionBank = questionBank.toFlexibleBool(),
    video = video.toFlexibleBool(), notes = notes.toFlexibleBool(),
    active = active.toFlexibleBool()
)

fun ChapterDto.toEntity() = ChapterEntity(
    id = id, name = name, slug = slug, description = description,
    mcq = mcq.toFlexibleBool(), modelTest = modelTest.toFlexibleBool(),
    liveExam = liveExam.toFlexibleBool(), questionBank = questionBank.toFlexibleBool(),
    notes = notes.toFlexibleBool(), subjectId = subjectId
)

/**
 * Null question text, answers and correct answer are stored as empty strings, so these columns are
 * never null. The explanation is passed through as-is.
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
 * Null title and html are stored as empty strings.
 */
fun NoteDto.toEntity() = NoteEntity(
    id = id, title = title ?: "", html = html ?: "",
    chapterId = chapterId, updatedAt = updatedAt
)

fun QuestionBankDto.toEntity() = QuestionBankEntity(
    id = id, name = name, slug = slug, description = description,
    categoryId = categoryId
)

/**
 * Unlike MCQ and model-test questions, nothing here is defaulted. Null fields from the server
 * reach the entity unchanged, and the DTO's question maps to questionHtml.
 */
fun QbQuestionDto.toEntity() = QuestionBankQuestionEntity(
    id = id, title = title, html = html,
    questionHtml = question, answer1 = answer1, answer2 = answer2,
    answer3 = answer3, answer4 = answer4,
    correctAnswer = correctAnswer, explanation = explanation,
    questionBankId = questionBankId, updatedAt = updatedAt
)

fun ModelTestDto.toEntity() = ModelTestEntity(
    id = id, name = name, slug = slug, description = description,
    marks = marks, duration = duration, categoryId = categoryId
)

/**
 * Uses the same empty-string defaults as MCQ questions. The explanation stays nullable here too.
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
 * A non-positive omrMinutes falls back to the exam duration, so the stored value never comes out
 * zero or negative unless duration is. For example, omrMinutes 0 with duration 30 stores 30, and
 * omrMinutes 10 stores 10.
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
 * No id is mapped, so the row is identified only by its subjectId.
 */
fun SyllabusDto.toEntity() = SyllabusEntity(
    subjectId = subjectId, title = title, contentHtml = contentHtml, updatedAt = updatedAt
)

/**
 * Missing source type, offline flag, home flag and home order become "youtube", false, false and
 * 0. Duration, file size and ids stay nullable.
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

fun CourseDto.toEntity() = CourseEntity(
    id = id, title = title, subtitle = subtitle, slug = slug,
    thumbnail = thumbnail, coverImage = coverImage,
    feature1 = feature1, feature2 = feature2, feature3 = feature3,
    classes = classes, sheets = sheets, exams = exams,
    leftContent = leftContent, rightContent = rightContent,
    price = price, salePrice = salePrice, validity = validity
)

/**
 * Only body gets an empty-string default. Image and createdAt keep whatever the server sent.
 */
fun BlogDto.toEntity() = BlogEntity(
    id = id, title = title, slug = slug, body = body ?: "",
    image = image, createdAt = createdAt
)
