// Stand-in for the SyreNix app's server (not the real one): the in-memory state it answers from,
// seeded from stubs/seed.json and changed by the calls it receives.
package xyz.syrenix.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import java.io.File
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import xyz.syrenix.app.data.remote.AuthUserDto
import xyz.syrenix.app.data.remote.BlogDto
import xyz.syrenix.app.data.remote.CategoryDto
import xyz.syrenix.app.data.remote.CategorySubjectDto
import xyz.syrenix.app.data.remote.ChapterDto
import xyz.syrenix.app.data.remote.ClassDto
import xyz.syrenix.app.data.remote.CourseDto
import xyz.syrenix.app.data.remote.McqDto
import xyz.syrenix.app.data.remote.ModelTestDto
import xyz.syrenix.app.data.remote.ModelTestQuestionDto
import xyz.syrenix.app.data.remote.NoteDto
import xyz.syrenix.app.data.remote.PdfBookDto
import xyz.syrenix.app.data.remote.QbQuestionDto
import xyz.syrenix.app.data.remote.QuestionBankDto
import xyz.syrenix.app.data.remote.SubjectDto
import xyz.syrenix.app.data.remote.SyllabusDto
import xyz.syrenix.app.data.remote.AppNotificationDto
import xyz.syrenix.app.data.remote.LiveExamDto
import xyz.syrenix.app.data.remote.VideoDto

class User(
    val id: Int,
    var name: String,
    val email: String,
    val mobile: String?,
    var password: String,
    val role: String,
    val isAdmin: Boolean,
    val canModerateAi: Boolean,
    val referralCode: String,
    var premiumUntil: LocalDateTime?,
    var classId: Int?,
    var referredBy: Int? = null,
) {
    val hasPremium: Boolean get() = premiumUntil?.isAfter(LocalDateTime.now()) == true

    fun dto() = AuthUserDto(
        id = id, name = name, email = email, role = role, isAdmin = isAdmin, canModerateAi = canModerateAi,
        referralCode = referralCode, hasPremiumAccess = hasPremium, premiumAccessUntil = premiumUntil?.let { fmt(it) },
        academicClassId = classId,
    )
}

private class SeedUser(
    val id: Int, val name: String, val email: String, val mobile: String?, val password: String, val role: String?,
    @SerializedName("is_admin") val isAdmin: Boolean, @SerializedName("can_moderate_ai") val canModerateAi: Boolean,
    @SerializedName("referral_code") val referralCode: String,
    @SerializedName("premium_access_until") val premiumAccessUntil: String?,
    @SerializedName("academic_class_id") val academicClassId: Int?,
)

/** A live-exam question; correctAnswer is "1".."4" (normalised on reading). */
class LiveQuestion(
    val id: Int,
    @SerializedName("live_exam_id") val liveExamId: Int,
    val question: String?, val answer1: String?, val answer2: String?, val answer3: String?, val answer4: String?,
    @SerializedName("correct_answer") val correctAnswer: String,
    val explanation: String?,
)

class CorrectionItem(
    val id: Int,
    @SerializedName("question_id") val questionId: Int,
    @SerializedName("old_answer") val oldAnswer: String?,
    @SerializedName("new_answer") val newAnswer: String,
    val reason: String?,
)

class CorrectionPost(
    val id: Int,
    @SerializedName("live_exam_id") val liveExamId: Int,
    val announcement: String,
    @SerializedName("created_at") val createdAt: String?,
    val items: List<CorrectionItem>,
)

/** One scored live-exam attempt; answers map question id to the chosen option "1".."4". */
class LiveAttempt(
    val id: Int, val userId: Int, val examId: Int, val answers: Map<Int, String>, val timeTaken: Int,
    val score: Double, val correct: Int, val wrong: Int, val skipped: Int, val negativeDeduction: Double,
    val submittedAt: LocalDateTime, val isRetake: Boolean,
)

class Upload(val id: Int, val userId: Int, val fieldName: String, val fileName: String, val mime: String?, val bytes: ByteArray)

class StubState private constructor(private val seed: JsonObject) {
    private inline fun <reified T> list(key: String): MutableList<T> =
        seed.getAsJsonArray(key)?.map { GSON.fromJson(it, T::class.java) }?.toMutableList() ?: mutableListOf()

    private fun extra(key: String): Map<Int, JsonObject> =
        seed.getAsJsonArray(key)?.associate { it.asJsonObject.get("id").asInt to it.asJsonObject } ?: emptyMap()

    val classes = list<ClassDto>("classes")
    val categories = list<CategoryDto>("categories")
    val subjects = list<SubjectDto>("subjects")
    val categorySubjects = list<CategorySubjectDto>("category_subjects")
    val chapters = list<ChapterDto>("chapters")
    val mcqs = list<McqDto>("mcqs")
    val notes = list<NoteDto>("notes")
    val modelTests = list<ModelTestDto>("model_tests")
    val modelTestQuestions = list<ModelTestQuestionDto>("model_test_questions")
    val questionBanks = list<QuestionBankDto>("question_banks")
    val qbQuestions = list<QbQuestionDto>("question_bank_questions")
    val syllabuses = list<SyllabusDto>("syllabuses")
    val videos = list<VideoDto>("videos")
    val blogs = list<BlogDto>("blogs")
    val courses = list<CourseDto>("courses")
    val pdfBooks = list<PdfBookDto>("pdf_books")
    val notifications = list<AppNotificationDto>("notifications")
    val liveQuestions = list<LiveQuestion>("live_exam_questions")
    val correctionPosts = list<CorrectionPost>("correction_posts")

    /** Live exams, their live_at computed from the seed's "live_in_minutes" (relative to start-up). */
    val liveExams: MutableList<LiveExamDto> = seed.getAsJsonArray("live_exams").map { el ->
        val o = el.asJsonObject
        val dto = GSON.fromJson(o, LiveExamDto::class.java)
        val minutes = o.get("live_in_minutes")?.asLong
        if (minutes != null) dto.copy(liveAt = fmt(LocalDateTime.now().plusMinutes(minutes).withSecond(0).withNano(0))) else dto
    }.toMutableList()

    private val videoExtras = extra("videos")
    private val courseExtras = extra("courses")
    private val blogExtras = extra("blogs")

    /** Videos marked "premium" in the seed play only for users with premium access. */
    fun isPremiumVideo(id: Int) = videoExtras[id]?.get("premium")?.asBoolean == true
    /** Courses and blogs may name an academic_class_id in the seed; without one they belong to every class. */
    fun courseClassId(id: Int): Int? = courseExtras[id]?.get("academic_class_id")?.takeIf { !it.isJsonNull }?.asInt
    fun blogClassId(id: Int): Int? = blogExtras[id]?.get("academic_class_id")?.takeIf { !it.isJsonNull }?.asInt

    val users: MutableList<User> = list<SeedUser>("users").map {
        User(it.id, it.name, it.email, it.mobile, it.password, it.role ?: if (it.isAdmin) "admin" else "student",
            it.isAdmin, it.canModerateAi, it.referralCode, it.premiumAccessUntil?.let { s -> parseLocal(s) }, it.academicClassId)
    }.toMutableList()

    /** token -> user id; a token stays valid until logout. */
    val tokens = mutableMapOf<String, Int>()
    val liveAttempts = mutableListOf<LiveAttempt>()
    val liveStarts = mutableMapOf<Pair<Int, Int>, LocalDateTime>()
    val favourites = mutableMapOf<Int, MutableSet<Int>>()
    val uploads = mutableListOf<Upload>()
    val tracker = TrackerStore(this)
    val ai = AiStore(this)
    private var nextId = 10_000

    fun newId(): Int = ++nextId

    init {
        // Attempts in the seed are scored like submitted ones.
        seed.getAsJsonArray("live_exam_attempts")?.forEach { el ->
            val o = el.asJsonObject
            val answers = o.getAsJsonObject("answers").entrySet().associate { it.key to it.value.asString }
            scoreLiveAttempt(o.get("user_id").asInt, liveExam(o.get("live_exam_id").asInt), answers, o.get("time_taken").asInt, false)
        }
    }

    // ---- users and tokens ----

    fun userForToken(token: String?): User? = token?.let { tokens[it] }?.let { id -> users.firstOrNull { it.id == id } }

    fun issueToken(user: User): String {
        val bytes = ByteArray(24).also { RANDOM.nextBytes(it) }
        val token = "${user.id}|" + bytes.joinToString("") { "%02x".format(it) }
        tokens[token] = user.id
        return token
    }

    fun findLogin(login: String): User? =
        users.firstOrNull { it.email.equals(login.trim(), ignoreCase = true) || (it.mobile != null && it.mobile == login.trim()) }

    fun user(id: Int): User? = users.firstOrNull { it.id == id }

    // ---- class scoping ----

    /** The classes a slug names: every class for "all" (or blank), else the one with that slug. */
    fun classesFor(slug: String?): List<ClassDto> =
        if (slug.isNullOrBlank() || slug == "all") classes
        else listOf(classes.firstOrNull { it.slug == slug } ?: throw HttpError(404, "Class not found."))

    inner class Scope(val classIds: Set<Int>) {
        val categoryIds = categories.filter { it.academicClassId in classIds }.map { it.id }.toSet()
        val subjectIds = categorySubjects.filter { it.categoryId in categoryIds }.map { it.subjectId }.toSet()
        val chapterIds = chapters.filter { it.subjectId in subjectIds }.map { it.id }.toSet()
        val questionBankIds = questionBanks.filter { it.categoryId in categoryIds }.map { it.id }.toSet()
        val modelTestIds = modelTests.filter { it.categoryId in categoryIds }.map { it.id }.toSet()
        val mcqs get() = this@StubState.mcqs.filter { it.chapterId in chapterIds }.sortedBy { it.id }
        val notes get() = this@StubState.notes.filter { it.chapterId in chapterIds }
        val qbQuestions get() = this@StubState.qbQuestions.filter { it.questionBankId in questionBankIds }.sortedBy { it.id }
        val modelTestQuestions get() = this@StubState.modelTestQuestions.filter { it.modelTestId in modelTestIds }
        val liveExams get() = this@StubState.liveExams.filter { it.subjectId in subjectIds }
        val videos get() = this@StubState.videos.filter { it.subjectId in subjectIds }
        val courses get() = this@StubState.courses.filter { c -> courseClassId(c.id).let { it == null || it in classIds } }
        val blogs get() = this@StubState.blogs.filter { b -> blogClassId(b.id).let { it == null || it in classIds } }
    }

    fun scope(slug: String?) = Scope(classesFor(slug).map { it.id }.toSet())

    fun classIdsOfSubject(subjectId: Int): Set<Int> {
        val cats = categorySubjects.filter { it.subjectId == subjectId }.map { it.categoryId }.toSet()
        return categories.filter { it.id in cats }.mapNotNull { it.academicClassId }.toSet()
    }

    fun subject(id: Int): SubjectDto? = subjects.firstOrNull { it.id == id }
    fun subjectBySlug(slug: String): SubjectDto = subjects.firstOrNull { it.slug == slug } ?: throw HttpError(404, "Subject not found.")
    fun chapter(id: Int): ChapterDto? = chapters.firstOrNull { it.id == id }
    fun liveExam(id: Int): LiveExamDto = liveExams.first { it.id == id }
    fun liveExamBySlug(slug: String): LiveExamDto = liveExams.firstOrNull { it.slug == slug } ?: throw HttpError(404, "Exam not found.")
    fun questionsOf(examId: Int): List<LiveQuestion> = liveQuestions.filter { it.liveExamId == examId }.sortedBy { it.id }

    // ---- live exam scoring ----

    /**
     * Scores answers against the stored correct options. Each question is worth marks / questions;
     * each wrong answer costs negative_marks percent of a question's worth (25 = a quarter mark).
     */
    fun scoreLiveAttempt(userId: Int, exam: LiveExamDto, rawAnswers: Map<String, String>, timeTaken: Int, isRetake: Boolean): LiveAttempt {
        val questions = questionsOf(exam.id)
        val answers = rawAnswers.mapNotNull { (k, v) ->
            val qid = k.toIntOrNull() ?: return@mapNotNull null
            val opt = normalizeOption(v) ?: return@mapNotNull null
            if (questions.any { it.id == qid }) qid to opt else null
        }.toMap()
        val correct = questions.count { answers[it.id] == normalizeOption(it.correctAnswer) }
        val wrong = answers.size - correct
        val perQuestion = if (questions.isEmpty()) 0.0 else exam.marks.toDouble() / questions.size
        val deduction = wrong * perQuestion * exam.negativeMarks / 100.0
        val score = Math.round((correct * perQuestion - deduction) * 100.0) / 100.0
        val attempt = LiveAttempt(newId(), userId, exam.id, answers, timeTaken, score, correct, wrong,
            questions.size - answers.size, Math.round(deduction * 100.0) / 100.0, LocalDateTime.now(), isRetake)
        liveAttempts += attempt
        return attempt
    }

    fun attemptOf(userId: Int?, examId: Int): LiveAttempt? =
        liveAttempts.firstOrNull { it.userId == userId && it.examId == examId && !it.isRetake }

    companion object {
        private val RANDOM = SecureRandom()

        fun load(file: File) = StubState(JsonParser.parseString(file.readText()).asJsonObject)

        fun parseLocal(s: String): LocalDateTime =
            if (s.length == 10) LocalDate.parse(s).atStartOfDay() else LocalDateTime.parse(s.replace(' ', 'T'))
    }
}

private val LOCAL_FMT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
fun fmt(t: LocalDateTime): String = LOCAL_FMT.format(t)
fun serverTime(): String = Instant.now().toString()
fun today(): LocalDate = LocalDate.now()

/** Reads a timestamp as the app may send it: ISO instant, "yyyy-MM-dd HH:mm:ss" (UTC), a date, or epoch seconds/ms. */
fun parseInstant(s: String): Instant? {
    val v = s.trim()
    return runCatching { Instant.parse(v) }.getOrNull()
        ?: runCatching { java.time.OffsetDateTime.parse(v).toInstant() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(v.replace(' ', 'T')).atZone(ZoneId.of("UTC")).toInstant() }.getOrNull()
        ?: runCatching { LocalDate.parse(v).atStartOfDay(ZoneId.of("UTC")).toInstant() }.getOrNull()
        ?: v.toLongOrNull()?.let { if (it < 100_000_000_000L) Instant.ofEpochSecond(it) else Instant.ofEpochMilli(it) }
}

/** Maps an option as the app may send it (1-4, a-d, ক-ঘ, answer1-4) to "1".."4". */
fun normalizeOption(raw: String?): String? = when (raw?.trim()?.lowercase()?.removePrefix("answer")?.removePrefix("option")?.trim()) {
    "1", "a", "ক" -> "1"
    "2", "b", "খ" -> "2"
    "3", "c", "গ" -> "3"
    "4", "d", "ঘ" -> "4"
    else -> null
}
