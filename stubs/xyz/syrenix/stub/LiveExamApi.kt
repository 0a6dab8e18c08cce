// Stand-in for the SyreNix app's server (not the real one): live exams (routine, archive, start,
// submit, results, merit lists, corrections, retakes, favourites, mistakes) and top scorers.
package xyz.syrenix.stub

import java.time.LocalDateTime
import xyz.syrenix.app.data.remote.CorrectionPostDetailResponse
import xyz.syrenix.app.data.remote.CorrectionPostItemDto
import xyz.syrenix.app.data.remote.CorrectionPostSummaryDto
import xyz.syrenix.app.data.remote.CorrectionPostsListResponse
import xyz.syrenix.app.data.remote.FavouriteToggleResponse
import xyz.syrenix.app.data.remote.LiveExamArchiveResponse
import xyz.syrenix.app.data.remote.LiveExamAttemptSummaryDto
import xyz.syrenix.app.data.remote.LiveExamCorrectionHintDto
import xyz.syrenix.app.data.remote.LiveExamDto
import xyz.syrenix.app.data.remote.LiveExamFavouritesResponse
import xyz.syrenix.app.data.remote.LiveExamMistakeDto
import xyz.syrenix.app.data.remote.LiveExamMistakesResponse
import xyz.syrenix.app.data.remote.LiveExamQuestionDto
import xyz.syrenix.app.data.remote.LiveExamResultQuestionDto
import xyz.syrenix.app.data.remote.LiveExamResultResponse
import xyz.syrenix.app.data.remote.LiveExamRoutineResponse
import xyz.syrenix.app.data.remote.LiveExamStartResponse
import xyz.syrenix.app.data.remote.LiveExamSubmitResponse
import xyz.syrenix.app.data.remote.LiveExamSyllabusResponse
import xyz.syrenix.app.data.remote.MeritEntryDto
import xyz.syrenix.app.data.remote.MeritListResponse
import xyz.syrenix.app.data.remote.SubjectMeritEntryDto
import xyz.syrenix.app.data.remote.SubjectMeritListResponse
import xyz.syrenix.app.data.remote.TopScorerDto
import xyz.syrenix.app.data.remote.TopScorersResponse

fun startsAt(e: LiveExamDto): LocalDateTime = e.liveAt?.let { StubState.parseLocal(it) } ?: LocalDateTime.MIN
fun endsAt(e: LiveExamDto): LocalDateTime = startsAt(e).plusMinutes(e.duration.toLong())
fun hasEnded(e: LiveExamDto) = !LocalDateTime.now().isBefore(endsAt(e))

/** The stored exam with the counts and the caller's own flags filled in. */
fun liveExamDto(s: StubState, e: LiveExamDto, user: User?): LiveExamDto {
    val subject = s.subject(e.subjectId)
    val posts = s.correctionPosts.filter { it.liveExamId == e.id }
    return e.copy(
        subjectName = subject?.name, subjectSlug = subject?.slug,
        questionsCount = s.questionsOf(e.id).size,
        attendeeCount = s.liveAttempts.filter { it.examId == e.id && !it.isRetake }.map { it.userId }.toSet().size,
        hasAttempted = user != null && s.attemptOf(user.id, e.id) != null,
        hasCorrections = posts.isNotEmpty(),
        latestCorrectionPostId = posts.maxByOrNull { it.id }?.id,
        isRecent = hasEnded(e) && endsAt(e).isAfter(LocalDateTime.now().minusDays(7)),
    )
}

fun liveExamRoutes(r: Routes, s: StubState) {
    fun questionDto(q: LiveQuestion) = LiveExamQuestionDto(q.id, q.question, q.answer1, q.answer2, q.answer3, q.answer4)

    fun resultQuestion(q: LiveQuestion, selected: String?, userId: Int): LiveExamResultQuestionDto {
        val hint = s.correctionPosts.flatMap { p -> p.items.map { p to it } }.lastOrNull { it.second.questionId == q.id }
            ?.let { (p, item) -> LiveExamCorrectionHintDto(p.id, item.oldAnswer, item.newAnswer, item.reason) }
        return LiveExamResultQuestionDto(q.id, q.question, q.answer1, q.answer2, q.answer3, q.answer4,
            normalizeOption(q.correctAnswer), q.explanation, selected,
            s.favourites[userId]?.contains(q.id) == true, hint)
    }

    fun summary(a: LiveAttempt, e: LiveExamDto) = LiveExamAttemptSummaryDto(
        a.id, a.score, s.questionsOf(e.id).size, a.correct, a.wrong, a.skipped, a.timeTaken, false,
        a.score >= e.passingMarks, a.negativeDeduction)

    fun fullResult(e: LiveExamDto, a: LiveAttempt, user: User) = LiveExamResultResponse(
        published = true, hasAttempted = true, isRetake = a.isRetake, isHtml = e.isHtml, exam = liveExamDto(s, e, user),
        attempt = summary(a, e), questions = s.questionsOf(e.id).map { resultQuestion(it, a.answers[it.id], user.id) })

    fun answersOf(call: Call): Pair<Map<String, String>, Int> {
        val o = call.json()
        val answers = o.getAsJsonObject("answers")?.entrySet()?.associate { it.key to it.value.asString }
            ?: validation("answers", "The answers field is required.")
        return answers to (o.get("time_taken")?.asInt ?: 0)
    }

    r.get("live-exams/subject/{slug}/routine") { call ->
        val subject = s.subjectBySlug(call.param("slug"))
        LiveExamRoutineResponse(subject.id, subject.name, subject.slug, s.liveExams
            .filter { it.subjectId == subject.id && !hasEnded(it) }.sortedBy { startsAt(it) }
            .map { liveExamDto(s, it, call.user) })
    }

    r.get("live-exams/subject/{slug}/archive") { call ->
        val subject = s.subjectBySlug(call.param("slug"))
        LiveExamArchiveResponse(subject.id, subject.name, subject.slug, s.liveExams
            .filter { it.subjectId == subject.id && hasEnded(it) }.sortedByDescending { startsAt(it) }
            .map { liveExamDto(s, it, call.user) })
    }

    r.get("live-exams/subject/{slug}/syllabus") { call ->
        val subject = s.subjectBySlug(call.param("slug"))
        val syl = s.syllabuses.firstOrNull { it.subjectId == subject.id }
        LiveExamSyllabusResponse(subject.id, subject.name, syl != null, syl?.title.orEmpty(), syl?.contentHtml.orEmpty(), syl?.updatedAt)
    }

    r.get("live-exams/subject/{slug}/merit-list") { call ->
        val subject = s.subjectBySlug(call.param("slug"))
        val period = call.query["period"] ?: "weekly"
        val from = periodStart(period)
        val exams = s.liveExams.filter { it.subjectId == subject.id && hasEnded(it) && startsAt(it).isAfter(from) }.map { it.id }.toSet()
        val rows = s.liveAttempts.filter { it.examId in exams && !it.isRetake }.groupBy { it.userId }
            .map { (uid, list) -> Triple(uid, list.sumOf { it.score }, list.size) }
            .sortedByDescending { it.second }
            .mapIndexed { i, (uid, total, n) ->
                SubjectMeritEntryDto(i + 1, uid, s.user(uid)?.name.orEmpty(), total, n, uid == call.user?.id)
            }
        SubjectMeritListResponse(subject.id, subject.name, period, rows.take(50), rows.firstOrNull { it.isCurrentUser })
    }

    r.get("live-exams/subject/{slug}/favourites") { call ->
        val user = call.requireUser()
        val subject = s.subjectBySlug(call.param("slug"))
        val exams = s.liveExams.filter { it.subjectId == subject.id }.map { it.id }.toSet()
        val fav = s.favourites[user.id].orEmpty()
        LiveExamFavouritesResponse(subject.id, subject.name, s.liveQuestions
            .filter { it.liveExamId in exams && it.id in fav }
            .map { resultQuestion(it, s.attemptOf(user.id, it.liveExamId)?.answers?.get(it.id), user.id) })
    }

    r.post("live-exams/subject/{slug}/favourites/toggle") { call ->
        val user = call.requireUser()
        val subject = s.subjectBySlug(call.param("slug"))
        val qid = call.json().get("question_id")?.asInt ?: validation("question_id", "The question id field is required.")
        val q = s.liveQuestions.firstOrNull { it.id == qid && s.liveExam(it.liveExamId).subjectId == subject.id }
            ?: throw HttpError(404, "প্রশ্নটি পাওয়া যায়নি।")
        val set = s.favourites.getOrPut(user.id) { mutableSetOf() }
        val nowFav = if (q.id in set) { set.remove(q.id); false } else { set.add(q.id); true }
        FavouriteToggleResponse(nowFav, if (nowFav) "প্রিয় তালিকায় যোগ হয়েছে।" else "প্রিয় তালিকা থেকে সরানো হয়েছে।")
    }

    r.get("live-exams/my-mistakes") { call ->
        val user = call.requireUser()
        val questions = s.liveAttempts.filter { it.userId == user.id && !it.isRetake && hasEnded(s.liveExam(it.examId)) }
            .flatMap { a ->
                val exam = s.liveExam(a.examId)
                s.questionsOf(a.examId).filter { q -> a.answers[q.id]?.let { it != normalizeOption(q.correctAnswer) } == true }
                    .map { q ->
                        LiveExamMistakeDto(q.id, exam.topic, s.subject(exam.subjectId)?.name.orEmpty(), exam.subjectId,
                            q.question, q.answer1, q.answer2, q.answer3, q.answer4, normalizeOption(q.correctAnswer) ?: "",
                            q.explanation, a.answers[q.id])
                    }
            }
        LiveExamMistakesResponse(questions)
    }

    r.get("live-exams/corrections") {
        CorrectionPostsListResponse(s.correctionPosts.sortedByDescending { it.id }.map { p ->
            val e = s.liveExam(p.liveExamId)
            CorrectionPostSummaryDto(p.id, e.slug, e.topic, s.subject(e.subjectId)?.name.orEmpty(), p.announcement, p.items.size, p.createdAt)
        })
    }

    r.get("live-exams/corrections/{postId}") { call ->
        val p = s.correctionPosts.firstOrNull { it.id == call.intParam("postId") } ?: throw HttpError(404, "Not found.")
        val e = s.liveExam(p.liveExamId)
        CorrectionPostDetailResponse(p.id, e.slug, e.topic, s.subject(e.subjectId)?.name.orEmpty(), p.announcement, p.createdAt,
            p.items.map { item ->
                CorrectionPostItemDto(item.id, item.oldAnswer, item.newAnswer, item.reason,
                    s.liveQuestions.firstOrNull { it.id == item.questionId }?.let { questionDto(it) })
            })
    }

    r.post("live-exams/{slug}/start") { call ->
        val user = call.requireUser()
        val e = s.liveExamBySlug(call.param("slug"))
        val now = LocalDateTime.now()
        if (now.isBefore(startsAt(e))) throw HttpError(403, "পরীক্ষা এখনো শুরু হয়নি।")
        if (hasEnded(e)) throw HttpError(403, "পরীক্ষার সময় শেষ। রিটেক দিতে পারো।")
        if (s.attemptOf(user.id, e.id) != null) throw HttpError(409, "তুমি এই পরীক্ষা আগেই দিয়েছ।")
        val started = s.liveStarts.getOrPut(user.id to e.id) { now }
        LiveExamStartResponse(liveExamDto(s, e, user), s.questionsOf(e.id).map { questionDto(it) }, null,
            java.time.Duration.between(started, now).seconds.toInt(), false)
    }

    r.post("live-exams/{slug}/submit") { call ->
        val user = call.requireUser()
        val e = s.liveExamBySlug(call.param("slug"))
        val (answers, timeTaken) = answersOf(call)
        if (LocalDateTime.now().isBefore(startsAt(e))) throw HttpError(403, "পরীক্ষা এখনো শুরু হয়নি।")
        // A submit is taken up to the OMR window after the end (the app may submit as time runs out).
        if (LocalDateTime.now().isAfter(endsAt(e).plusMinutes(e.omrMinutes.toLong().coerceAtLeast(1)))) {
            throw HttpError(403, "পরীক্ষার সময় শেষ।")
        }
        if (s.attemptOf(user.id, e.id) != null) throw HttpError(409, "তুমি এই পরীক্ষা আগেই দিয়েছ।")
        s.scoreLiveAttempt(user.id, e, answers, timeTaken, false)
        val published = hasEnded(e)
        LiveExamSubmitResponse(if (published) "উত্তর জমা হয়েছে।" else "উত্তর জমা হয়েছে। পরীক্ষা শেষে ফলাফল প্রকাশিত হবে।", published)
    }

    r.get("live-exams/{slug}/result") { call ->
        val user = call.requireUser()
        val e = s.liveExamBySlug(call.param("slug"))
        val a = s.attemptOf(user.id, e.id)
        when {
            a == null -> LiveExamResultResponse(published = hasEnded(e), hasAttempted = false,
                message = "তুমি এই পরীক্ষায় অংশ নাওনি।", exam = liveExamDto(s, e, user))
            !hasEnded(e) -> LiveExamResultResponse(published = false, hasAttempted = true,
                message = "পরীক্ষা শেষে ফলাফল প্রকাশিত হবে।", exam = liveExamDto(s, e, user))
            else -> fullResult(e, a, user)
        }
    }

    r.get("live-exams/{slug}/merit-list") { call ->
        val e = s.liveExamBySlug(call.param("slug"))
        if (!hasEnded(e)) {
            MeritListResponse(false, "পরীক্ষা শেষে মেধাতালিকা প্রকাশিত হবে।", e.topic, e.marks)
        } else {
            val me = call.user?.id
            val entries = s.liveAttempts.filter { it.examId == e.id && !it.isRetake }
                .sortedWith(compareByDescending<LiveAttempt> { it.score }.thenBy { it.timeTaken })
                .mapIndexed { i, a ->
                    MeritEntryDto(i + 1, a.userId, s.user(a.userId)?.name.orEmpty(), a.score, a.correct, a.wrong, a.timeTaken, false, a.userId == me)
                }
            MeritListResponse(true, null, e.topic, e.marks, entries.take(100), entries.firstOrNull { it.isCurrentUser })
        }
    }

    r.post("live-exams/{slug}/retake/start") { call ->
        val user = call.requireUser()
        val e = s.liveExamBySlug(call.param("slug"))
        if (!hasEnded(e)) throw HttpError(403, "পরীক্ষা শেষ হওয়ার পর রিটেক দেওয়া যাবে।")
        LiveExamStartResponse(liveExamDto(s, e, user), s.questionsOf(e.id).map { questionDto(it) }, null, 0, true)
    }

    r.post("live-exams/{slug}/retake/submit") { call ->
        val user = call.requireUser()
        val e = s.liveExamBySlug(call.param("slug"))
        if (!hasEnded(e)) throw HttpError(403, "পরীক্ষা শেষ হওয়ার পর রিটেক দেওয়া যাবে।")
        val (answers, timeTaken) = answersOf(call)
        fullResult(e, s.scoreLiveAttempt(user.id, e, answers, timeTaken, true), user)
    }

    r.get("top-scorers/{period}") { call ->
        val period = call.param("period")
        val from = periodStart(period)
        // "last_month" (the home's "Last" tab) is the previous calendar month, so it ends where this month starts.
        val to = if (period == "last_month") LocalDateTime.now().toLocalDate().withDayOfMonth(1).atStartOfDay() else LocalDateTime.MAX
        val me = call.user?.id
        val scorers = s.liveAttempts.filter { !it.isRetake && it.submittedAt.isAfter(from) && it.submittedAt.isBefore(to) }.groupBy { it.userId }
            .map { (uid, list) -> Triple(uid, list.sumOf { it.score }, list.size) }
            .sortedByDescending { it.second }
            .mapIndexed { i, (uid, total, n) -> TopScorerDto(i + 1, uid, s.user(uid)?.name.orEmpty(), total, n, uid == me) }
        TopScorersResponse(period, scorers.take(50))
    }
}

fun periodStart(period: String): LocalDateTime = LocalDateTime.now().let {
    when (period) {
        "daily", "today" -> it.toLocalDate().atStartOfDay()
        "weekly", "week" -> it.minusDays(7)
        "monthly", "month" -> it.minusDays(30)
        "last_month" -> it.toLocalDate().withDayOfMonth(1).minusMonths(1).atStartOfDay()
        "all", "all_time", "all-time" -> LocalDateTime.MIN
        else -> throw HttpError(422, "Unknown period: $period", mapOf("period" to listOf("Unknown period.")))
    }
}
