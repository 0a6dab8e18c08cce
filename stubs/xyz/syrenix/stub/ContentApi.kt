// Stand-in for the SyreNix app's server (not the real one): classes, sync downloads, sign-in,
// notifications, PDF library, video playback and referral endpoints.
package xyz.syrenix.stub

import java.security.MessageDigest
import java.time.LocalDateTime
import xyz.syrenix.app.data.remote.AppNotificationsResponse
import xyz.syrenix.app.data.remote.AuthMeResponse
import xyz.syrenix.app.data.remote.AuthResponse
import xyz.syrenix.app.data.remote.ClassDto
import xyz.syrenix.app.data.remote.ClassesResponse
import xyz.syrenix.app.data.remote.ManifestCountsDto
import xyz.syrenix.app.data.remote.ManifestResponse
import xyz.syrenix.app.data.remote.ModelTestQuestionsResponse
import xyz.syrenix.app.data.remote.NotesResponse
import xyz.syrenix.app.data.remote.PaginatedMcqResponse
import xyz.syrenix.app.data.remote.PaginatedQbResponse
import xyz.syrenix.app.data.remote.PdfBookDto
import xyz.syrenix.app.data.remote.PdfLibraryResponse
import xyz.syrenix.app.data.remote.ReferralItemDto
import xyz.syrenix.app.data.remote.ReferralSummaryResponse
import xyz.syrenix.app.data.remote.ReferralApplyResponse
import xyz.syrenix.app.data.remote.StructureResponse
import xyz.syrenix.app.data.remote.VideoPlaybackResponse

/** One page of [items]: (page, perPage, total, totalPages, pageItems). */
private fun <T> pageOf(items: List<T>, page: Int?, perPage: Int?): Pair<List<T>, IntArray> {
    val per = (perPage ?: 500).coerceIn(1, 1000)
    val p = (page ?: 1).coerceAtLeast(1)
    return items.drop((p - 1) * per).take(per) to intArrayOf(p, per, items.size, pages(items.size, per))
}

private fun pages(count: Int, perPage: Int) = (count + perPage - 1) / perPage

fun contentRoutes(r: Routes, s: StubState) {
    fun classDto(c: ClassDto): ClassDto {
        val sc = s.Scope(setOf(c.id))
        return c.copy(subjectsCount = sc.subjectIds.size, mcqsCount = sc.mcqs.size,
            questionBanksCount = sc.questionBankIds.size, notesCount = sc.notes.size)
    }

    r.get("classes") { ClassesResponse(serverTime(), s.classes.sortedBy { it.sortOrder }.map { classDto(it) }) }

    r.get("sync/structure") { call ->
        val slug = call.query["class_slug"] ?: validation("class_slug", "The class slug field is required.")
        val sc = s.scope(slug)
        StructureResponse(
            classSlug = slug,
            academicClasses = s.classesFor(slug).map { classDto(it) },
            categories = s.categories.filter { it.id in sc.categoryIds },
            subjects = s.subjects.filter { it.id in sc.subjectIds },
            categorySubjects = s.categorySubjects.filter { it.categoryId in sc.categoryIds },
            chapters = s.chapters.filter { it.id in sc.chapterIds },
            questionBanks = s.questionBanks.filter { it.id in sc.questionBankIds },
            modelTests = s.modelTests.filter { it.id in sc.modelTestIds },
            liveExams = sc.liveExams.map { liveExamDto(s, it, call.user) },
            syllabuses = s.syllabuses.filter { it.subjectId in sc.subjectIds },
            videos = sc.videos,
            courses = sc.courses,
            blogs = sc.blogs,
        )
    }

    r.get("sync/manifest") { call ->
        val slug = call.query["class_slug"] ?: validation("class_slug", "The class slug field is required.")
        val per = (call.queryInt("per_page") ?: 500).coerceIn(1, 1000)
        val sc = s.scope(slug)
        val mcqs = sc.mcqs
        val qb = sc.qbQuestions
        val counts = ManifestCountsDto(
            categories = sc.categoryIds.size, subjects = sc.subjectIds.size, chapters = sc.chapterIds.size,
            mcqs = mcqs.size, mcqPages = pages(mcqs.size, per), notes = sc.notes.size,
            questionBanks = sc.questionBankIds.size, qbQuestions = qb.size, qbPages = pages(qb.size, per),
            modelTests = sc.modelTestIds.size, modelTestQuestions = sc.modelTestQuestions.size,
            liveExams = sc.liveExams.size, videos = sc.videos.size, courses = sc.courses.size, blogs = sc.blogs.size,
        )
        // The version changes whenever any content row of the class is added, removed or updated.
        val fingerprint = buildString {
            append(GSON.toJson(counts))
            mcqs.forEach { append("m${it.id}@${it.updatedAt};") }
            sc.notes.forEach { append("n${it.id}@${it.updatedAt};") }
            qb.forEach { append("q${it.id}@${it.updatedAt};") }
            sc.modelTestQuestions.forEach { append("t${it.id};") }
        }
        val version = MessageDigest.getInstance("SHA-1").digest(fingerprint.toByteArray())
            .take(8).joinToString("") { "%02x".format(it) }
        ManifestResponse(slug, serverTime(), version, per, counts)
    }

    r.get("sync/mcqs") { call ->
        val slug = call.query["class_slug"] ?: validation("class_slug", "The class slug field is required.")
        val since = call.query["since"]?.takeIf { it.isNotBlank() }?.let {
            parseInstant(it) ?: validation("since", "The since field is not a valid date.")
        }
        val items = s.scope(slug).mcqs.filter { m ->
            since == null || m.updatedAt?.let { u -> parseInstant(u)?.isAfter(since) } == true
        }
        val (page, n) = pageOf(items, call.queryInt("page"), call.queryInt("per_page"))
        PaginatedMcqResponse(n[0], n[1], n[2], n[3], page)
    }

    r.get("sync/notes") { call ->
        val slug = call.query["class_slug"] ?: validation("class_slug", "The class slug field is required.")
        val items = s.scope(slug).notes
        NotesResponse(items.size, items)
    }

    r.get("sync/model-test-questions") { call ->
        val slug = call.query["class_slug"] ?: validation("class_slug", "The class slug field is required.")
        val items = s.scope(slug).modelTestQuestions
        ModelTestQuestionsResponse(items.size, items)
    }

    r.get("sync/question-bank-questions") { call ->
        val slug = call.query["class_slug"] ?: validation("class_slug", "The class slug field is required.")
        val (page, n) = pageOf(s.scope(slug).qbQuestions, call.queryInt("page"), call.queryInt("per_page"))
        PaginatedQbResponse(n[0], n[1], n[2], n[3], page)
    }

    // ---- auth ----

    r.post("auth/login") { call ->
        val o = call.json()
        val login = call.str(o, "login") ?: call.str(o, "email") ?: call.str(o, "mobile_number")
        val password = call.str(o, "password")
        if (login.isNullOrBlank()) validation("login", "ইমেইল বা মোবাইল নম্বর দিন।")
        if (password.isNullOrEmpty()) validation("password", "পাসওয়ার্ড দিন।")
        val user = s.findLogin(login)
        if (user == null || user.password != password) {
            Reply(401, AuthResponse(null, null, "ইমেইল/মোবাইল অথবা পাসওয়ার্ড সঠিক নয়।"))
        } else {
            AuthResponse(s.issueToken(user), user.dto(), "লগইন সফল হয়েছে।")
        }
    }

    r.post("auth/register") { call ->
        val o = call.json()
        val name = call.str(o, "name")?.trim()
        val login = (call.str(o, "login") ?: call.str(o, "email") ?: call.str(o, "mobile_number"))?.trim()
        val password = call.str(o, "password")
        val confirm = call.str(o, "password_confirmation") ?: call.str(o, "confirm_password")
        if (name.isNullOrBlank()) validation("name", "নাম দিন।")
        if (login.isNullOrBlank()) validation("login", "ইমেইল বা মোবাইল নম্বর দিন।")
        if (password == null || password.length < 6) validation("password", "পাসওয়ার্ড কমপক্ষে ৬ অক্ষরের হতে হবে।")
        if (password != confirm) validation("password", "পাসওয়ার্ড দুটি মেলেনি।")
        if (s.findLogin(login) != null) validation("login", "এই ইমেইল/মোবাইল দিয়ে আগেই অ্যাকাউন্ট খোলা হয়েছে।")
        val classSlug = call.str(o, "class_slug") ?: call.str(o, "academic_class_slug") ?: call.str(o, "class_name")
        val classId = classSlug?.let { slug -> s.classes.firstOrNull { it.slug == slug }?.id }
        val code = call.str(o, "referral_code")?.trim()?.takeIf { it.isNotEmpty() }
        val referrer = code?.let { c -> s.users.firstOrNull { it.referralCode.equals(c, ignoreCase = true) } }
        if (code != null && referrer == null) validation("referral_code", "রেফারেল কোডটি সঠিক নয়।")
        val id = s.newId()
        val user = User(id, name, login, login.takeIf { !it.contains('@') },
            password, "student", false, false, "SX$id", null, classId)
        s.users += user
        referrer?.let { applyReferral(user, it) }
        Reply(201, AuthResponse(s.issueToken(user), user.dto(), "অ্যাকাউন্ট তৈরি হয়েছে।"))
    }

    r.get("auth/me") { call -> AuthMeResponse(call.requireUser().dto()) }

    r.post("auth/logout") { call ->
        call.requireUser()
        s.tokens.remove(call.token)
        mapOf("message" to "লগআউট সম্পন্ন।")
    }

    // ---- notifications ----

    r.get("notifications") { call ->
        val slug = call.query["class_slug"]?.takeIf { it.isNotBlank() && it != "all" }
        val items = s.notifications
            .filter { slug == null || it.topic == "all" || it.topic == slug }
            .sortedByDescending { it.sentAt.orEmpty() }
        AppNotificationsResponse(serverTime(), items)
    }

    // ---- PDF library ----

    fun pdfDto(b: PdfBookDto, user: User?): PdfBookDto {
        val size = pdfBytes(b).size.toLong()
        return b.copy(
            className = s.classes.firstOrNull { it.id == b.academicClassId }?.let { it.bnName ?: it.name },
            subjectName = b.subjectId?.let { s.subject(it)?.name },
            chapterName = b.chapterId?.let { s.chapter(it)?.name },
            fileSize = size, pageCount = 1, fileSizeLabel = if (size < 1024) "$size B" else "%.1f KB".format(size / 1024.0),
            unlocked = b.accessType == "free" || user?.hasPremium == true,
        )
    }

    r.get("pdf-library") { call ->
        val classId = call.queryInt("academic_class_id")
        val subjectId = call.queryInt("subject_id")
        val user = call.user
        PdfLibraryResponse(user?.hasPremium == true, s.pdfBooks
            .filter { (classId == null || it.academicClassId == classId) && (subjectId == null || it.subjectId == subjectId) }
            .map { pdfDto(it, user) })
    }

    r.get("pdf-library/{id}/download") { call ->
        val user = call.requireUser()
        val book = s.pdfBooks.firstOrNull { it.id == call.intParam("id") } ?: throw HttpError(404, "বইটি পাওয়া যায়নি।")
        if (!pdfDto(book, user).unlocked) throw HttpError(403, "এই বইটি প্রিমিয়াম সদস্যদের জন্য।")
        Reply(200, pdfBytes(book), "application/pdf")
    }

    // ---- video playback ----

    r.get("videos/{videoId}/playback") { call ->
        val user = call.requireUser()
        val video = s.videos.firstOrNull { it.id == call.intParam("videoId") } ?: throw HttpError(404, "ভিডিওটি পাওয়া যায়নি।")
        val watermark = "${user.name} • ${user.mobile ?: user.email}"
        if (s.isPremiumVideo(video.id) && !user.hasPremium) {
            Reply(403, VideoPlaybackResponse(false, null, null, "এই ভিডিওটি দেখতে প্রিমিয়াম সদস্যপদ প্রয়োজন।"))
        } else {
            val url = if (video.sourceType == "youtube" && video.youtubeId != null) {
                "https://www.youtube.com/embed/${video.youtubeId}"
            } else {
                videoMediaUrl(call.baseUrl, video.id, user.id)
            }
            VideoPlaybackResponse(true, url, watermark, null, url.takeIf { video.allowOfflineDownload == true })
        }
    }

    // ---- referral ----

    r.get("referral/info") { call -> referralSummary(s, call.requireUser()) }

    r.post("referral/apply") { call ->
        val user = call.requireUser()
        val code = call.str(call.json(), "referral_code")?.trim().orEmpty()
        if (code.isEmpty()) validation("referral_code", "রেফারেল কোড দিন।")
        if (user.referredBy != null) throw HttpError(409, "আপনি আগেই একটি রেফারেল কোড ব্যবহার করেছেন।")
        if (code.equals(user.referralCode, ignoreCase = true)) validation("referral_code", "নিজের কোড ব্যবহার করা যাবে না।")
        val referrer = s.users.firstOrNull { it.referralCode.equals(code, ignoreCase = true) }
            ?: throw HttpError(404, "কোডটি সঠিক নয়।")
        applyReferral(user, referrer)
        ReferralApplyResponse(true, "রেফারেল কোড গ্রহণ করা হয়েছে।", referralSummary(s, user))
    }
}

/** The friend is linked to the referrer; the stand-in answers unpaid, so nobody earns premium days. */
private fun applyReferral(friend: User, referrer: User) {
    friend.referredBy = referrer.id
}

fun referralSummary(s: StubState, user: User): ReferralSummaryResponse {
    val friends = s.users.filter { it.referredBy == user.id }
    val until = user.premiumUntil
    val daysLeft = until?.let { java.time.Duration.between(LocalDateTime.now(), it).toDays().toInt().coerceAtLeast(0) } ?: 0
    return ReferralSummaryResponse(
        referralCode = user.referralCode,
        shareUrl = "https://syrenix.app/register?ref=${user.referralCode}",
        shareMessage = "SyreNix অ্যাপে আমার কোড ${user.referralCode} দিয়ে যোগ দাও!",
        rewardDaysPerFriend = 0,
        totalReferrals = friends.size,
        totalBonusDays = 0,
        hasActivePremium = user.hasPremium,
        premiumAccessUntil = until?.let { fmt(it) },
        premiumAccessLabel = if (user.hasPremium) "${until!!.toLocalDate()} পর্যন্ত" else null,
        daysRemaining = if (user.hasPremium) daysLeft else 0,
        canApplyCode = user.referredBy == null,
        recentReferrals = friends.sortedByDescending { it.id }.take(10).map {
            ReferralItemDto(it.id, it.name, 0, null)
        },
    )
}

/** A one-page PDF naming the book, built with correct cross-reference offsets. */
fun pdfBytes(book: PdfBookDto): ByteArray {
    val title = book.slug.ifBlank { "book-${book.id}" }.filter { it.isLetterOrDigit() || it == '-' || it == ' ' }
    val content = "BT /F1 18 Tf 72 720 Td (SyreNix PDF: $title) Tj ET"
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${content.length} >>\nstream\n$content\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    )
    val sb = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o ->
        val at = sb.length
        sb.append("${i + 1} 0 obj\n$o\nendobj\n")
        at
    }
    val xref = sb.length
    sb.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { sb.append("%010d 00000 n \n".format(it)) }
    sb.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return sb.toString().toByteArray(Charsets.ISO_8859_1)
}
