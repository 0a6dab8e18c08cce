// Stand-in for the SyreNix app's server (not the real one): the study tracker (plans, daily tasks,
// mock tests, focus and distraction logs, app usage, parent summary, leaderboards).
package xyz.syrenix.stub

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import xyz.syrenix.app.data.remote.AppUsageItemDto
import xyz.syrenix.app.data.remote.AppUsageSummaryResponse
import xyz.syrenix.app.data.remote.AppUsageSyncRequest
import xyz.syrenix.app.data.remote.AppUsageSyncResponse
import xyz.syrenix.app.data.remote.GlobalTrackerClassDto
import xyz.syrenix.app.data.remote.GlobalTrackerDashboardResponse
import xyz.syrenix.app.data.remote.GlobalTrackerStudentRowDto
import xyz.syrenix.app.data.remote.ParentDetailedSummaryResponse
import xyz.syrenix.app.data.remote.ParentSummaryMissedItemDto
import xyz.syrenix.app.data.remote.ParentSummaryWeakChapterDto
import xyz.syrenix.app.data.remote.ParentSummaryWeakSubjectDto
import xyz.syrenix.app.data.remote.SimpleChapterDto
import xyz.syrenix.app.data.remote.SimpleSubjectDto
import xyz.syrenix.app.data.remote.TrackerAiRecoveryResponse
import xyz.syrenix.app.data.remote.TrackerBadgeDto
import xyz.syrenix.app.data.remote.TrackerDashboardResponse
import xyz.syrenix.app.data.remote.TrackerLeaderboardsResponse
import xyz.syrenix.app.data.remote.TrackerMockQuestionDto
import xyz.syrenix.app.data.remote.TrackerMockStartResponse
import xyz.syrenix.app.data.remote.TrackerMockWrongQuestionDto
import xyz.syrenix.app.data.remote.TrackerMockSubmitResponse
import xyz.syrenix.app.data.remote.TrackerPlanDto
import xyz.syrenix.app.data.remote.TrackerPredictionRankDto
import xyz.syrenix.app.data.remote.TrackerRelatedVideoDto
import xyz.syrenix.app.data.remote.TrackerSimpleResponse
import xyz.syrenix.app.data.remote.TrackerStudyHourRankDto
import xyz.syrenix.app.data.remote.TrackerSubjectDto
import xyz.syrenix.app.data.remote.TrackerTaskChapterDto
import xyz.syrenix.app.data.remote.TrackerTaskDto
import xyz.syrenix.app.data.remote.VideoChapterExamSubmitResponse

const val PASS_THRESHOLD = 60.0
const val FREEZES_MAX = 2

class Plan(
    val id: Int, val userId: Int, var title: String, var examDate: LocalDate, var dailyTarget: Int, var cqMode: String,
    var parentName: String?, var parentPhone: String?, var parentPin: String,
    val subjectIds: List<Int>, val chapterIds: List<Int>, val customSyllabus: String?,
) {
    var fastTrack = false
    var freezesUsed = 0
}

class Task(val id: Int, val planId: Int, val cycleDay: Int, val date: LocalDate, val chapterIds: List<Int>, val isRevision: Boolean) {
    var syllabus = false
    var attendance = false
    var homework: String? = null
    var note = false
    var mockPassed = false
    var mockScore: Double? = null
    var cqScore: Double? = null
    var frozen = false
    var completedOn: LocalDate? = null
    val achieved get() = syllabus && attendance && mockPassed
}

class MockAttempt(val id: Int, val userId: Int, val taskId: Int, val questionIds: List<Int>) {
    var submitted = false
}

class TrackerStore(private val s: StubState) {
    val plans = mutableListOf<Plan>()
    val tasks = mutableListOf<Task>()
    val mocks = mutableListOf<MockAttempt>()
    /** Verified focus minutes per (user, day). */
    val focusMinutes = mutableMapOf<Pair<Int, LocalDate>, Int>()
    val distractions = mutableListOf<Triple<Int, String, Int>>()
    /** (userId, subjectId or null, percent) */
    val schoolExams = mutableListOf<Triple<Int, Int?, Double>>()
    /** (userId, subjectId, accuracy percent) */
    val videoExams = mutableListOf<Triple<Int, Int, Double>>()
    /** App usage syncs per (user, usage date). */
    val usage = mutableMapOf<Pair<Int, LocalDate>, AppUsageSyncRequest>()

    fun planOf(userId: Int): Plan? = plans.lastOrNull { it.userId == userId }
    fun tasksOf(plan: Plan) = tasks.filter { it.planId == plan.id }.sortedBy { it.cycleDay }

    fun status(t: Task): String {
        val today = today()
        return when {
            t.achieved -> if (t.completedOn != null && t.completedOn!!.isAfter(t.date)) "backlog_cleared" else "achieved"
            t.frozen -> "frozen"
            t.date.isBefore(today) -> "backlog_pending"
            t.date == today -> "today"
            else -> "upcoming"
        }
    }

    fun backlog(plan: Plan) = tasksOf(plan).filter { status(it) == "backlog_pending" }

    /** Days in a row, ending today or yesterday, with every task of the day achieved. */
    fun streak(plan: Plan): Int {
        val byDate = tasksOf(plan).groupBy { it.date }
        var day = today().let { if (byDate[it]?.all { t -> t.achieved } == true) it else it.minusDays(1) }
        var n = 0
        while (byDate[day]?.all { it.achieved } == true) { n++; day = day.minusDays(1) }
        return n
    }

    /** Prediction from mock, video-exam and school-exam scores, less 1.5 per backlog day, within 20..85. */
    fun prediction(plan: Plan, subjectId: Int? = null): Double {
        val chapterSubject = { c: Int -> s.chapter(c)?.subjectId }
        val mockScores = tasksOf(plan).filter { t -> subjectId == null || t.chapterIds.any { chapterSubject(it) == subjectId } }
            .mapNotNull { it.mockScore }
        val videoScores = videoExams.filter { it.first == plan.userId && (subjectId == null || it.second == subjectId) }.map { it.third }
        val schoolScores = schoolExams.filter { it.first == plan.userId && (subjectId == null || it.second == subjectId) }.map { it.third }
        val all = mockScores + videoScores + schoolScores
        val base = if (all.isEmpty()) 40.0 else all.average()
        val bonus = if (streak(plan) >= 3) 2.0 else 0.0
        val value = base - penalty(plan) + bonus
        return (Math.round(value.coerceIn(20.0, 85.0) * 10.0) / 10.0)
    }

    fun penalty(plan: Plan) = backlog(plan).size * 1.5

    fun totalMinutes(userId: Int) = focusMinutes.filterKeys { it.first == userId }.values.sum()
}

/** [part] of [total] as a percentage with one decimal. */
fun percentOf(part: Number, total: Number) = Math.round(part.toDouble() * 1000.0 / total.toDouble()) / 10.0

fun zoneOf(p: Double) = when {
    p >= 60.0 -> "green"
    p >= 40.0 -> "yellow"
    else -> "red"
}

fun trackerRoutes(r: Routes, s: StubState) {
    val tr = s.tracker

    fun planOrThrow(user: User) = tr.planOf(user.id) ?: throw HttpError(404, "কোনো স্টাডি প্ল্যান নেই।")

    fun videoDto(v: xyz.syrenix.app.data.remote.VideoDto) = TrackerRelatedVideoDto(v.id, v.title, v.slug, v.thumbnail,
        v.sourceType ?: "youtube", v.allowOfflineDownload ?: false, v.durationMinutes, v.subjectId, v.chapterId)

    fun taskDto(t: Task): TrackerTaskDto {
        val names = t.chapterIds.mapNotNull { s.chapter(it) }
        return TrackerTaskDto(
            id = t.id, cycleNumber = 1, cycleDay = t.cycleDay, scheduledDate = t.date.toString(),
            dayType = if (t.isRevision) "revision" else "regular",
            title = (if (t.isRevision) "রিভিশন: " else "") + names.joinToString(", ") { it.name },
            status = tr.status(t), isBacklog = tr.status(t) == "backlog_pending",
            isRevision = t.isRevision, hasHomework = !t.isRevision,
            homeworkPrompt = if (t.isRevision) null else "${names.firstOrNull()?.name.orEmpty()} অধ্যায় থেকে ৩টি প্রশ্নের উত্তর লেখো।",
            homeworkSubmitted = t.homework != null, syllabusCompleted = t.syllabus, attendanceMarked = t.attendance,
            noteUploaded = t.note, mockTestPassed = t.mockPassed, mockTestScore = t.mockScore,
            cqCompleted = t.cqScore != null, cqScore = t.cqScore,
            chapters = names.mapIndexed { i, c ->
                TrackerTaskChapterDto(t.id * 100 + i, c.id, c.subjectId, c.name, s.subject(c.subjectId)?.name.orEmpty(),
                    if (t.isRevision) "high" else "normal",
                    chapterNo = s.chapters.filter { it.subjectId == c.subjectId }.indexOfFirst { it.id == c.id } + 1)
            },
            relatedVideos = s.videos.filter { it.chapterId in t.chapterIds }.map { videoDto(it) },
        )
    }

    fun planDto(p: Plan): TrackerPlanDto {
        val prediction = tr.prediction(p)
        return TrackerPlanDto(
            id = p.id, title = p.title, examDate = p.examDate.toString(),
            daysUntilExam = ChronoUnit.DAYS.between(today(), p.examDate).toInt().coerceAtLeast(0),
            dailyStudyMinutesTarget = p.dailyTarget, cqMode = p.cqMode, displayedPrediction = prediction,
            zone = zoneOf(prediction), cycleLocked = false, fastTrackEnabled = p.fastTrack,
            streakDays = tr.streak(p), streakBonusActive = tr.streak(p) >= 3, backlogDaysCount = tr.backlog(p).size,
            totalPenaltyDeducted = tr.penalty(p),
            examCollisionWarning = ChronoUnit.DAYS.between(today(), p.examDate) < tr.tasksOf(p).count { !it.achieved },
            todayVerifiedMinutes = tr.focusMinutes[p.userId to today()] ?: 0,
            totalVerifiedMinutes = tr.totalMinutes(p.userId), freezesUsed = p.freezesUsed, freezesMax = FREEZES_MAX,
            parentPortalUrl = "https://syrenix.app/parent/${p.id}", parentPin = p.parentPin,
            parentName = p.parentName, parentPhone = p.parentPhone,
        )
    }

    fun availableSubjects(user: User): List<SimpleSubjectDto> {
        val sc = if (user.classId != null) s.Scope(setOf(user.classId!!)) else s.scope("all")
        return s.subjects.filter { it.id in sc.subjectIds }.map { sub ->
            val cat = s.categorySubjects.firstOrNull { it.subjectId == sub.id }?.let { cs -> s.categories.firstOrNull { it.id == cs.categoryId } }
            SimpleSubjectDto(sub.id, sub.name, cat?.name, cat?.academicClassId,
                s.chapters.filter { it.subjectId == sub.id }.map { SimpleChapterDto(it.id, it.name) })
        }
    }

    fun dashboard(user: User): TrackerDashboardResponse {
        val p = tr.planOf(user.id)
            ?: return TrackerDashboardResponse(hasPlan = false, message = "এখনো কোনো স্টাডি প্ল্যান নেই। একটি প্ল্যান তৈরি করো।",
                availableSubjects = availableSubjects(user))
        val tasks = tr.tasksOf(p)
        val badges = buildList {
            add(TrackerBadgeDto("plan_created", "যাত্রা শুরু", "প্রথম স্টাডি প্ল্যান তৈরি", "🚀"))
            if (tasks.any { it.mockPassed }) add(TrackerBadgeDto("first_mock_pass", "প্রথম মক পাস", "একটি মক টেস্টে পাস", "🎯"))
            if (tr.streak(p) >= 3) add(TrackerBadgeDto("streak_3", "৩ দিনের স্ট্রিক", "টানা ৩ দিন লক্ষ্য পূরণ", "🔥"))
            if (tr.totalMinutes(user.id) >= 60) add(TrackerBadgeDto("focus_60", "ফোকাস ৬০", "৬০ মিনিট যাচাইকৃত পড়াশোনা", "⏱️"))
        }
        return TrackerDashboardResponse(
            hasPlan = true, plan = planDto(p),
            subjects = p.subjectIds.mapNotNull { s.subject(it) }.map { sub ->
                val own = tasks.filter { t -> t.chapterIds.any { s.chapter(it)?.subjectId == sub.id } }
                TrackerSubjectDto(sub.id, sub.name, tr.prediction(p, sub.id), own.count { it.achieved },
                    own.count { tr.status(it) == "backlog_pending" })
            },
            actionableTasks = tasks.filter { !it.date.isAfter(today()) && !it.achieved && !it.frozen }.map { taskDto(it) },
            cycleTasks = tasks.map { taskDto(it) },
            planVideos = s.videos.filter { it.chapterId in p.chapterIds || (it.chapterId == null && it.subjectId in p.subjectIds) }
                .map { videoDto(it) },
            badges = badges,
            availableSubjects = availableSubjects(user),
        )
    }

    fun simple(message: String, p: Plan? = null) =
        TrackerSimpleResponse(true, message, p?.fastTrack, p?.let { tr.prediction(it) })

    fun taskOf(user: User, id: Int): Task {
        val p = planOrThrow(user)
        return tr.tasks.firstOrNull { it.id == id && it.planId == p.id } ?: throw HttpError(404, "টাস্কটি পাওয়া যায়নি।")
    }

    fun completeIfDone(t: Task) {
        if (t.achieved && t.completedOn == null) t.completedOn = today()
    }

    /** Keeps the task's best mock score; a pass also marks its syllabus done. */
    fun recordMockScore(t: Task, percent: Double) {
        t.mockScore = maxOf(t.mockScore ?: 0.0, percent)
        if (percent >= PASS_THRESHOLD) { t.mockPassed = true; t.syllabus = true }
        completeIfDone(t)
    }

    fun latestPlans() = tr.plans.groupBy { it.userId }.map { it.value.last() }
    fun verifiedHours(userId: Int) = Math.round(tr.totalMinutes(userId) / 6.0) / 10.0

    r.get("tracker/dashboard") { call -> dashboard(call.requireUser()) }

    r.post("tracker/plan") { call ->
        val user = call.requireUser()
        val o = call.json()
        fun ints(key: String) = o.getAsJsonArray(key)?.map { it.asInt }.orEmpty()
        val title = call.str(o, "title")?.trim()
        if (title.isNullOrBlank()) validation("title", "প্ল্যানের নাম দাও।")
        val examDate = call.str(o, "exam_date")?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: validation("exam_date", "পরীক্ষার তারিখ সঠিক নয়।")
        if (!examDate.isAfter(today())) validation("exam_date", "পরীক্ষার তারিখ ভবিষ্যতের হতে হবে।")
        val subjectIds = (ints("subject_ids") + ints("chapter_ids").mapNotNull { s.chapter(it)?.subjectId }).distinct()
        val known = availableSubjects(user).map { it.id }.toSet()
        if (subjectIds.isEmpty()) validation("subject_ids", "অন্তত একটি বিষয় বেছে নাও।")
        if (!known.containsAll(subjectIds)) validation("subject_ids", "বিষয়টি তোমার শ্রেণির নয়।")
        val chapterIds = ints("chapter_ids").ifEmpty { s.chapters.filter { it.subjectId in subjectIds }.map { it.id } }
        val plan = Plan(s.newId(), user.id, title, examDate,
            o.get("daily_study_minutes_target")?.asInt?.takeIf { it > 0 } ?: 120, call.str(o, "cq_mode") ?: "rubric",
            call.str(o, "parent_name"), call.str(o, "parent_phone"), call.str(o, "parent_pin") ?: "%04d".format(plan4(user.id)),
            subjectIds, chapterIds, call.str(o, "custom_syllabus"))
        tr.plans += plan
        // One chapter a day from today; after every three study days comes a revision day of those chapters.
        var day = 0
        chapterIds.chunked(3).forEach { group ->
            group.forEach { tr.tasks += Task(s.newId(), plan.id, day + 1, today().plusDays(day.toLong()), listOf(it), false); day++ }
            tr.tasks += Task(s.newId(), plan.id, day + 1, today().plusDays(day.toLong()), group, true); day++
        }
        dashboard(user).copy(message = "স্টাডি প্ল্যান তৈরি হয়েছে।")
    }

    r.post("tracker/fast-track") { call ->
        val p = planOrThrow(call.requireUser())
        p.fastTrack = !p.fastTrack
        simple(if (p.fastTrack) "ফাস্ট ট্র্যাক চালু হয়েছে।" else "ফাস্ট ট্র্যাক বন্ধ হয়েছে।", p)
    }

    r.post("tracker/parent-settings") { call ->
        val p = planOrThrow(call.requireUser())
        val o = call.json()
        call.str(o, "parent_name")?.let { p.parentName = it }
        call.str(o, "parent_phone")?.let { p.parentPhone = it }
        call.str(o, "parent_pin")?.let { if (it.length != 4 || !it.all(Char::isDigit)) validation("parent_pin", "পিন ৪ অঙ্কের হতে হবে।"); p.parentPin = it }
        simple("অভিভাবকের তথ্য সেভ হয়েছে।", p)
    }

    r.get("tracker/parent-summary") { call ->
        val user = call.requireUser()
        val p = tr.planOf(user.id) ?: return@get ParentDetailedSummaryResponse(hasPlan = false, mobileUsage = usageSummary(s, user.id))
        val tasks = tr.tasksOf(p)
        val missed = tasks.filter { tr.status(it) == "backlog_pending" }
        val weakSubjects = p.subjectIds.mapNotNull { s.subject(it) }.map { sub ->
            val own = tasks.filter { t -> t.chapterIds.any { s.chapter(it)?.subjectId == sub.id } }
            ParentSummaryWeakSubjectDto(sub.id, sub.name, tr.prediction(p, sub.id), own.count { tr.status(it) == "backlog_pending" }, own.count { it.achieved })
        }.filter { it.prediction < 50.0 || it.missed > 0 }
        val weakChapters = tasks.filter { !it.isRevision && ((it.mockScore ?: 100.0) < PASS_THRESHOLD || tr.status(it) == "backlog_pending") }
            .flatMap { t -> t.chapterIds.mapNotNull { s.chapter(it) }.map { it to t } }
            .map { (c, t) ->
                ParentSummaryWeakChapterDto(c.id, c.name, s.subject(c.subjectId)?.name.orEmpty(), t.mockScore,
                    if (t.mockScore != null) "মক টেস্টে ${PASS_THRESHOLD.toInt()}% এর কম" else "নির্ধারিত দিনে পড়া হয়নি")
            }
        val focus = buildList {
            if (missed.isNotEmpty()) add("${missed.size}টি দিনের পড়া বাকি আছে।")
            weakSubjects.forEach { add("${it.name}: পূর্বাভাস ${it.prediction}%") }
            val lost = tr.distractions.filter { it.first == user.id }.sumOf { it.third }
            if (lost > 0) add("মনোযোগ হারিয়েছে মোট $lost মিনিট।")
        }
        ParentDetailedSummaryResponse(true, missed.size,
            missed.map { t ->
                ParentSummaryMissedItemDto(t.id, t.cycleDay, t.date.toString(), taskDto(t).title,
                    t.chapterIds.mapNotNull { s.chapter(it)?.name }.joinToString(", "), tr.status(t))
            },
            weakSubjects, weakChapters, focus, focus.firstOrNull() ?: "সব ঠিকঠাক চলছে।", usageSummary(s, user.id))
    }

    r.post("tracker/freeze") { call ->
        val user = call.requireUser()
        val p = planOrThrow(user)
        val o = call.json()
        if (call.str(o, "reason").isNullOrBlank()) validation("reason", "কারণ লেখো।")
        if (p.freezesUsed >= FREEZES_MAX) throw HttpError(422, "এই সাইকেলে আর ফ্রিজ নেওয়া যাবে না।")
        val taskId = o.get("study_daily_task_id")?.takeIf { !it.isJsonNull }?.asInt
        val task = taskId?.let { taskOf(user, it) }
            ?: tr.tasksOf(p).firstOrNull { it.date == today() && !it.achieved } ?: throw HttpError(404, "আজ ফ্রিজ করার মতো কোনো টাস্ক নেই।")
        if (task.achieved || task.frozen) throw HttpError(422, "এই টাস্কটি ফ্রিজ করা যাবে না।")
        task.frozen = true
        p.freezesUsed++
        simple("আজকের টাস্ক ফ্রিজ করা হয়েছে (${p.freezesUsed}/$FREEZES_MAX)।", p)
    }

    r.post("tracker/focus/complete") { call ->
        val user = call.requireUser()
        val o = call.json()
        val verified = o.get("verified_minutes")?.asInt ?: validation("verified_minutes", "The verified minutes field is required.")
        val planned = o.get("planned_minutes")?.asInt ?: verified
        val minutes = verified.coerceIn(0, planned.coerceAtLeast(0))
        tr.focusMinutes.merge(user.id to today(), minutes, Int::plus)
        o.get("study_daily_task_id")?.takeIf { !it.isJsonNull }?.asInt?.let { taskOf(user, it).apply { attendance = true; completeIfDone(this) } }
        simple("$minutes মিনিট যাচাইকৃত পড়াশোনা যোগ হয়েছে।", tr.planOf(user.id))
    }

    r.post("tracker/distraction") { call ->
        val user = call.requireUser()
        val o = call.json()
        val category = call.str(o, "category") ?: validation("category", "The category field is required.")
        val minutes = o.get("minutes_lost")?.asInt ?: validation("minutes_lost", "The minutes lost field is required.")
        tr.distractions += Triple(user.id, category, minutes)
        simple("বিভ্রান্তি লগ হয়েছে: $minutes মিনিট।", tr.planOf(user.id))
    }

    r.post("tracker/app-usage/sync") { call ->
        val user = call.requireUser()
        val o = call.json()
        val date = call.str(o, "usage_date")?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: validation("usage_date", "The usage date is not a valid date.")
        val apps = (o.getAsJsonArray("apps") ?: validation("apps", "The apps field is required.")).map { el ->
            val a = el.asJsonObject
            val pkg = call.str(a, "app_package") ?: validation("apps", "Each app needs an app_package.")
            AppUsageItemDto(pkg, call.str(a, "app_name") ?: pkg, call.str(a, "category") ?: "other",
                a.get("minutes_used")?.asInt ?: 0, a.get("shield_blocks_count")?.asInt ?: 0)
        }
        val req = AppUsageSyncRequest(date.toString(), o.get("focus_shield_minutes")?.asInt ?: 0,
            o.get("shield_tampered")?.asBoolean ?: false, apps)
        tr.usage[user.id to date] = req
        AppUsageSyncResponse(true, "ব্যবহারের তথ্য সিঙ্ক হয়েছে।", usageSummary(s, user.id))
    }

    r.get("tracker/app-usage/summary") { call -> usageSummary(s, call.requireUser().id) }

    r.get("tracker/ai-recovery") { call ->
        val user = call.requireUser()
        val p = planOrThrow(user)
        val prediction = tr.prediction(p)
        val steps = buildList {
            tr.backlog(p).take(3).forEach { add("ব্যাকলগ শেষ করো: ${taskDto(it).title}") }
            p.subjectIds.mapNotNull { s.subject(it) }.filter { tr.prediction(p, it.id) < PASS_THRESHOLD }
                .forEach { add("${it.name}: প্রতিদিন একটি মক টেস্ট দাও") }
            if (isEmpty()) add("যেভাবে চলছে সেভাবেই চালিয়ে যাও।")
        }
        TrackerAiRecoveryResponse(zoneOf(prediction), prediction, 85.0, "rule_engine",
            steps.mapIndexed { i, t -> "${i + 1}. $t" }.joinToString("\n"))
    }

    r.post("tracker/task/{taskId}/progress") { call ->
        val user = call.requireUser()
        val t = taskOf(user, call.intParam("taskId"))
        val o = call.json()
        when (call.str(o, "action")) {
            "homework" -> { t.homework = call.str(o, "homework_answer").orEmpty(); t.attendance = true }
            "revision" -> { t.syllabus = true; t.mockPassed = true; t.attendance = true }
            "cq" -> t.cqScore = o.get("cq_score")?.takeIf { !it.isJsonNull }?.asDouble ?: validation("cq_score", "CQ নম্বর দাও।")
            "note" -> { t.note = true; t.attendance = true }
            "syllabus" -> t.syllabus = true
            "attendance" -> t.attendance = true
            else -> validation("action", "অজানা অ্যাকশন।")
        }
        completeIfDone(t)
        simple(if (t.achieved) "✅ আজকের লক্ষ্য পূরণ হয়েছে!" else "✅ সেভ হয়েছে।", tr.planOf(user.id))
    }

    r.post("tracker/task/{taskId}/mock/start") { call ->
        val user = call.requireUser()
        val t = taskOf(user, call.intParam("taskId"))
        val questions = s.mcqs.filter { it.chapterId in t.chapterIds }.sortedBy { it.id }.take(10)
        if (questions.isEmpty()) throw HttpError(422, "এই অধ্যায়ে কোনো প্রশ্ন নেই।")
        val attempt = MockAttempt(s.newId(), user.id, t.id, questions.map { it.id })
        tr.mocks += attempt
        TrackerMockStartResponse(attempt.id, taskDto(t).title, PASS_THRESHOLD,
            questions.map { TrackerMockQuestionDto(it.id, it.question, it.answer1, it.answer2, it.answer3, it.answer4) })
    }

    r.post("tracker/mock/{attemptId}/submit") { call ->
        val user = call.requireUser()
        val attempt = tr.mocks.firstOrNull { it.id == call.intParam("attemptId") && it.userId == user.id }
            ?: throw HttpError(404, "মক টেস্টটি পাওয়া যায়নি।")
        if (attempt.submitted) throw HttpError(409, "এই মক টেস্ট আগেই জমা হয়েছে।")
        val answers = call.json().getAsJsonObject("answers")?.entrySet()?.associate { it.key to it.value.asString }
            ?: validation("answers", "The answers field is required.")
        val questions = s.mcqs.filter { it.id in attempt.questionIds }
        val wrong = questions.filter { normalizeOption(answers[it.id.toString()]) != normalizeOption(it.correctAnswer) }
        val correct = questions.size - wrong.size
        val percent = percentOf(correct, questions.size)
        val passed = percent >= PASS_THRESHOLD
        attempt.submitted = true
        recordMockScore(tr.tasks.first { it.id == attempt.taskId }, percent)
        val p = planOrThrow(user)
        val prediction = tr.prediction(p)
        TrackerMockSubmitResponse(passed, percent, correct, questions.size, PASS_THRESHOLD, prediction, zoneOf(prediction),
            wrong.map {
                TrackerMockWrongQuestionDto(it.id, it.chapterId, it.question, it.answer1, it.answer2, it.answer3, it.answer4,
                    normalizeOption(it.correctAnswer).orEmpty(), it.explanation, normalizeOption(answers[it.id.toString()]))
            })
    }

    r.post("tracker/task/{taskId}/mock/offline-submit") { call ->
        val user = call.requireUser()
        val t = taskOf(user, call.intParam("taskId"))
        val o = call.json()
        val total = o.get("total_questions")?.asInt ?: 0
        val correct = o.get("correct_count")?.asInt ?: 0
        if (total <= 0 || correct !in 0..total) validation("correct_count", "প্রশ্নসংখ্যা সঠিক নয়।")
        val percent = percentOf(correct, total)
        recordMockScore(t, percent)
        simple("অফলাইন মক টেস্টের ফল সেভ হয়েছে ($percent%)।", tr.planOf(user.id))
    }

    r.get("tracker/leaderboards") {
        val latest = latestPlans()
        TrackerLeaderboardsResponse(
            latest.map { TrackerPredictionRankDto(s.user(it.userId)?.name ?: "Student", tr.prediction(it)) }
                .sortedByDescending { it.predictedPercent }.take(20),
            tr.focusMinutes.keys.map { it.first }.distinct()
                .map { TrackerStudyHourRankDto(s.user(it)?.name ?: "Student", verifiedHours(it)) }
                .sortedByDescending { it.verifiedHours }.take(20),
        )
    }

    r.post("tracker/video-chapter-exam") { call ->
        val user = call.requireUser()
        val o = call.json()
        val videoId = o.get("video_id")?.asInt ?: validation("video_id", "The video id field is required.")
        val video = s.videos.firstOrNull { it.id == videoId } ?: throw HttpError(404, "ভিডিওটি পাওয়া যায়নি।")
        val total = o.get("total_questions")?.asInt ?: 0
        val correct = o.get("correct_count")?.asInt ?: 0
        val wrong = o.get("wrong_count")?.asInt ?: 0
        if (total <= 0 || correct < 0 || wrong < 0 || correct + wrong > total) validation("total_questions", "প্রশ্নসংখ্যা সঠিক নয়।")
        // The server recounts accuracy from the counts rather than trusting accuracy_percent.
        val accuracy = percentOf(correct, total)
        val passed = accuracy >= PASS_THRESHOLD
        tr.videoExams += Triple(user.id, video.subjectId, accuracy)
        val p = tr.planOf(user.id)
        o.get("study_task_id")?.takeIf { !it.isJsonNull }?.asInt?.let { id ->
            recordMockScore(taskOf(user, id), accuracy)
        }
        val prediction = p?.let { tr.prediction(it) }
        VideoChapterExamSubmitResponse(true, p != null, passed, accuracy, prediction, prediction?.let { zoneOf(it) },
            if (passed) "চমৎকার! $accuracy% সঠিক।" else "$accuracy% সঠিক। ভিডিওটি আবার দেখে চেষ্টা করো।")
    }

    r.post("tracker/school-exam") { call ->
        val user = call.requireUser()
        val o = call.json()
        val name = call.str(o, "exam_name")
        if (name.isNullOrBlank()) validation("exam_name", "পরীক্ষার নাম দাও।")
        val obtained = o.get("marks_obtained")?.asDouble ?: validation("marks_obtained", "প্রাপ্ত নম্বর দাও।")
        val total = o.get("total_marks")?.asDouble ?: validation("total_marks", "মোট নম্বর দাও।")
        if (total <= 0 || obtained < 0 || obtained > total) validation("marks_obtained", "নম্বর সঠিক নয়।")
        val subjectId = o.get("study_plan_subject_id")?.takeIf { !it.isJsonNull }?.asInt
        val percent = percentOf(obtained, total)
        tr.schoolExams += Triple(user.id, subjectId, percent)
        simple("$name: $percent% সেভ হয়েছে।", tr.planOf(user.id))
    }

    r.get("tracker/global-dashboard") { call ->
        val classSlug = call.query["class_slug"] ?: "all"
        val zone = call.query["zone"]?.takeIf { it.isNotBlank() }
        val page = (call.queryInt("page") ?: 1).coerceAtLeast(1)
        val me = call.user?.id
        val latest = latestPlans()
        val predictions = latest.associateWith { tr.prediction(it) }
        fun classOf(p: Plan) = s.user(p.userId)?.classId?.let { id -> s.classes.firstOrNull { it.id == id } }
        val ranked = latest.sortedByDescending { predictions.getValue(it) }
        val rows = ranked.mapIndexed { i, p ->
            val c = classOf(p)
            val classRank = ranked.filter { classOf(it)?.id == c?.id }.indexOf(p) + 1
            val prediction = predictions.getValue(p)
            GlobalTrackerStudentRowDto(p.id, s.user(p.userId)?.name ?: "Student", c?.slug ?: "general", c?.bnName ?: c?.name ?: "সাধারণ",
                i + 1, classRank, prediction, zoneOf(prediction), tr.streak(p), tr.backlog(p).size,
                tr.tasksOf(p).count { it.achieved }, verifiedHours(p.userId), p.fastTrack, p.userId == me)
        }.filter { (classSlug == "all" || it.classSlug == classSlug) && (zone == null || it.zone == zone) }
        val per = 50
        GlobalTrackerDashboardResponse(latest.size, page, ((rows.size + per - 1) / per).coerceAtLeast(1), per, rows.size,
            s.classes.map { c -> GlobalTrackerClassDto(c.slug, c.name, c.bnName ?: c.name, latest.count { classOf(it)?.id == c.id }) },
            rows.drop((page - 1) * per).take(per))
    }
}

private fun plan4(userId: Int) = (userId * 7919) % 10000

fun usageSummary(s: StubState, userId: Int): AppUsageSummaryResponse {
    val days = s.tracker.usage.filterKeys { it.first == userId }.mapKeys { it.key.second }
    if (days.isEmpty()) return AppUsageSummaryResponse(hasData = false)
    val today = today()
    val week = days.filterKeys { !it.isBefore(today.minusDays(6)) && !it.isAfter(today) }
    fun own(a: AppUsageItemDto) = a.appPackage == "xyz.syrenix.app"
    fun distracting(a: AppUsageItemDto) = !own(a) && a.category.lowercase() !in setOf("study", "education", "productivity")
    fun merge(list: List<AppUsageItemDto>) = list.groupBy { it.appPackage }.map { (_, l) ->
        l.first().copy(minutesUsed = l.sumOf { it.minutesUsed }, shieldBlocksCount = l.sumOf { it.shieldBlocksCount })
    }.sortedByDescending { it.minutesUsed }
    val todayApps = merge(days[today]?.apps.orEmpty())
    val weekApps = merge(week.values.flatMap { it.apps })
    fun score(study: Int, lost: Int) = if (study + lost == 0) 100 else Math.round(study * 100.0 / (study + lost)).toInt()
    val tS = todayApps.filter(::own).sumOf { it.minutesUsed }
    val tD = todayApps.filter(::distracting).sumOf { it.minutesUsed }
    val wS = weekApps.filter(::own).sumOf { it.minutesUsed }
    val wD = weekApps.filter(::distracting).sumOf { it.minutesUsed }
    return AppUsageSummaryResponse(
        hasData = true, todaySyrenixMinutes = tS, todayDistractionMinutes = tD, todayFocusScore = score(tS, tD),
        weekSyrenixMinutes = wS, weekDistractionMinutes = wD, weekFocusScore = score(wS, wD),
        shieldBlocks7d = weekApps.sumOf { it.shieldBlocksCount }, focusShieldMinutes7d = week.values.sumOf { it.focusShieldMinutes },
        shieldTampered7d = week.values.any { it.shieldTampered },
        topDistractionApp = weekApps.firstOrNull(::distracting)?.appName,
        lastSyncedAt = days.keys.maxOrNull()?.toString(), todayApps = todayApps, weekApps = weekApps,
    )
}
