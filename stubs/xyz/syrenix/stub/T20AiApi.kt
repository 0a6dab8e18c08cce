// Stand-in for the SyreNix app's server (not the real one): the T20 AI tutor chat. No model runs
// here: each student question gets a stored draft that quotes it, which an admin approves,
// edits, rejects or answers with an own reply. Uploaded voice and attachment files are kept.
package xyz.syrenix.stub

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import xyz.syrenix.app.data.remote.T20AiAdminConvSummaryDto
import xyz.syrenix.app.data.remote.T20AiAdminConversationsResponse
import xyz.syrenix.app.data.remote.T20AiAdminDetailResponse
import xyz.syrenix.app.data.remote.T20AiAdminReplyResponse
import xyz.syrenix.app.data.remote.T20AiApproveResponse
import xyz.syrenix.app.data.remote.T20AiChatResponse
import xyz.syrenix.app.data.remote.T20AiMessageDto
import xyz.syrenix.app.data.remote.T20AiSendResponse

class AiMessage(
    val id: Int, val convId: Int, val senderId: Int?, val senderName: String, val senderRole: String,
    var body: String?, val voice: Upload?, val voiceDuration: Int, var attachment: Upload?,
    val videoId: Int?, val videoTimestamp: Int?, val subjectId: Int?, val chapterId: Int?,
    var approval: String, val aiOriginalDraft: String?, val replyTo: Int?, val createdAt: LocalDateTime,
) {
    var approvedBy: String? = null
    var meta: Map<String, Any>? = null
    val isDraft get() = senderRole == "ai"
}

class Conversation(val id: Int, val studentId: Int) {
    var assignedAdminId: Int? = null
    var lastReadByAdmin = 0
}

class AiStore(private val s: StubState) {
    val conversations = mutableListOf<Conversation>()
    val messages = mutableListOf<AiMessage>()

    fun conversationOf(studentId: Int): Conversation =
        conversations.firstOrNull { it.studentId == studentId } ?: Conversation(s.newId(), studentId).also { conversations += it }

    fun messagesOf(c: Conversation) = messages.filter { it.convId == c.id }.sortedBy { it.id }
    fun pending(c: Conversation) = messagesOf(c).count { it.isDraft && it.approval == "pending" }

    /** The stand-in's draft answer: it quotes the question and says a teacher will check it. */
    fun draftFor(q: AiMessage): String = buildString {
        val video = q.videoId?.let { id -> s.videos.firstOrNull { it.id == id } }
        append("তোমার প্রশ্ন: ")
        when {
            !q.body.isNullOrBlank() -> append("«${q.body!!.trim()}»")
            q.voice != null -> append("ভয়েস বার্তা (${q.voiceDuration} সেকেন্ড)")
            q.attachment != null -> append("সংযুক্ত ফাইল «${q.attachment!!.fileName}»")
        }
        if (video != null) append("\nভিডিও: ${video.title}" + (q.videoTimestamp?.let { " (%d:%02d)".format(it / 60, it % 60) } ?: ""))
        q.chapterId?.let { s.chapter(it) }?.let { append("\nঅধ্যায়: ${it.name}") }
        append("\n\nT20 AI খসড়া: প্রশ্নটি শিক্ষকের কাছে পাঠানো হয়েছে; যাচাই করে উত্তর দেওয়া হবে।")
    }
}

fun t20AiRoutes(r: Routes, s: StubState) {
    val ai = s.ai
    val timeLabel = DateTimeFormatter.ofPattern("hh:mm a")

    fun url(call: Call, u: Upload?) = u?.let { "${call.baseUrl}uploads/${it.id}/${it.fileName}" }

    fun dto(call: Call, m: AiMessage) = T20AiMessageDto(
        id = m.id, conversationId = m.convId, senderId = m.senderId, senderName = m.senderName, senderRole = m.senderRole,
        messageType = when {
            m.voice != null -> "voice"
            m.attachment != null -> if (m.attachment!!.mime?.startsWith("image/") == true) "image" else "file"
            else -> "text"
        },
        body = m.body, voiceUrl = url(call, m.voice), voiceDurationSec = m.voiceDuration,
        attachmentUrl = url(call, m.attachment), attachmentName = m.attachment?.fileName, attachmentMime = m.attachment?.mime,
        attachmentSize = m.attachment?.bytes?.size?.toLong() ?: 0L,
        attachmentIsImage = m.attachment?.mime?.startsWith("image/") == true,
        videoId = m.videoId, videoTitle = m.videoId?.let { id -> s.videos.firstOrNull { it.id == id }?.title },
        videoTimestampSec = m.videoTimestamp, subjectId = m.subjectId, chapterId = m.chapterId, meta = m.meta,
        approvalStatus = m.approval, aiOriginalDraft = m.aiOriginalDraft, approvedByName = m.approvedBy,
        replyToMessageId = m.replyTo, createdAt = fmt(m.createdAt), timeLabel = timeLabel.format(m.createdAt),
    )

    fun summary(c: Conversation): T20AiAdminConvSummaryDto {
        val student = s.user(c.studentId)
        val msgs = ai.messagesOf(c)
        val last = msgs.lastOrNull()
        return T20AiAdminConvSummaryDto(
            id = c.id, studentId = c.studentId, studentName = student?.name.orEmpty(), studentEmail = student?.email.orEmpty(),
            className = student?.classId?.let { id -> s.classes.firstOrNull { it.id == id } }?.let { it.bnName ?: it.name },
            subjectName = msgs.lastOrNull { it.subjectId != null }?.subjectId?.let { s.subject(it)?.name },
            assignedAdminId = c.assignedAdminId, assignedAdminName = c.assignedAdminId?.let { s.user(it)?.name }.orEmpty(),
            pendingApprovalsCount = ai.pending(c),
            unreadForAdmin = msgs.count { it.senderRole == "student" && it.id > c.lastReadByAdmin },
            lastPreview = last?.let { it.body?.take(80) ?: if (it.voice != null) "🎤 ভয়েস" else "📎 ফাইল" }.orEmpty(),
            lastMessageAt = last?.let { fmt(it.createdAt) },
            publicCode = "T20-%04d".format(c.id),
        )
    }

    fun keep(user: User, p: Part?): Upload? = p?.takeIf { it.bytes.isNotEmpty() }?.let {
        Upload(s.newId(), user.id, it.name, it.fileName?.substringAfterLast('/')?.ifBlank { null } ?: "${it.name}.bin", it.contentType, it.bytes)
            .also { u -> s.uploads += u }
    }

    fun fileParts(call: Call): Pair<Part?, Part?> {
        val files = call.parts.values.filter { it.fileName != null }
        val voice = call.parts["voice"]?.takeIf { it.fileName != null } ?: files.firstOrNull { it.contentType?.startsWith("audio/") == true }
        val attachment = call.parts["attachment"]?.takeIf { it.fileName != null } ?: files.firstOrNull { it !== voice }
        return voice to attachment
    }

    r.get("t20-ai/chat") { call ->
        val user = call.requireUser()
        val c = ai.conversationOf(user.id)
        val videoId = call.queryInt("video_id")
        val subjectId = call.queryInt("subject_id")
        val all = ai.messagesOf(c)
        fun inContext(m: AiMessage): Boolean {
            val q = m.replyTo?.let { id -> all.firstOrNull { it.id == id } } ?: m
            return (videoId == null || q.videoId == videoId) && (subjectId == null || q.subjectId == subjectId)
        }
        val visible = all.filter { !(it.isDraft && it.approval != "approved") && inContext(it) }
        val pending = ai.pending(c)
        T20AiChatResponse(c.id, c.assignedAdminId?.let { s.user(it)?.name } ?: "T20 টিচার টিম", pending > 0, pending,
            user.isAdmin || user.canModerateAi, visible.map { dto(call, it) })
    }

    r.post("t20-ai/messages") { call ->
        val user = call.requireUser()
        if (!call.isMultipart) throw HttpError(415, "Multipart form expected.")
        val (voicePart, attachmentPart) = fileParts(call)
        val text = call.field("body")?.trim()?.ifBlank { null }
        val voice = keep(user, voicePart)
        val attachment = keep(user, attachmentPart)
        if (text == null && voice == null && attachment == null) validation("body", "প্রশ্ন লেখো বা ভয়েস/ছবি পাঠাও।")
        val c = ai.conversationOf(user.id)
        fun num(name: String) = call.field(name)?.trim()?.toIntOrNull()
        val question = AiMessage(s.newId(), c.id, user.id, user.name, "student", text, voice, num("voice_duration_sec") ?: 0,
            attachment, num("video_id"), num("video_timestamp_sec"), num("subject_id"), num("chapter_id"),
            "none", null, null, LocalDateTime.now())
        ai.messages += question
        val draft = ai.draftFor(question)
        ai.messages += AiMessage(s.newId(), c.id, null, "T20 AI", "ai", draft, null, 0, null, question.videoId,
            question.videoTimestamp, question.subjectId, question.chapterId, "pending", draft, question.id, LocalDateTime.now())
        T20AiSendResponse(true, "প্রশ্ন পাঠানো হয়েছে। শিক্ষক যাচাই করে উত্তর দেবেন।", dto(call, question), true)
    }

    r.get("t20-ai/admin/conversations") { call ->
        val admin = call.requireModerator()
        val filter = call.query["filter"] ?: "all"
        val list = ai.conversations.filter { c ->
            when (filter) {
                "pending" -> ai.pending(c) > 0
                "mine" -> c.assignedAdminId == admin.id
                "all" -> true
                else -> validation("filter", "Unknown filter.")
            }
        }.map { summary(it) }.sortedByDescending { it.lastMessageAt.orEmpty() }
        T20AiAdminConversationsResponse(ai.conversations.sumOf { ai.pending(it) }, list)
    }

    r.get("t20-ai/admin/conversations/{id}") { call ->
        call.requireModerator()
        val c = ai.conversations.firstOrNull { it.id == call.intParam("id") } ?: throw HttpError(404, "কথোপকথনটি পাওয়া যায়নি।")
        val header = summary(c)
        val messages = ai.messagesOf(c)
        c.lastReadByAdmin = messages.maxOfOrNull { it.id } ?: 0
        T20AiAdminDetailResponse(header, messages.map { dto(call, it) })
    }

    r.post("t20-ai/admin/conversations/{id}/reply") { call ->
        val admin = call.requireModerator()
        val c = ai.conversations.firstOrNull { it.id == call.intParam("id") } ?: throw HttpError(404, "কথোপকথনটি পাওয়া যায়নি।")
        val (voicePart, attachmentPart) = fileParts(call)
        val text = call.field("body")?.trim()?.ifBlank { null }
        val voice = keep(admin, voicePart)
        val attachment = keep(admin, attachmentPart)
        if (text == null && voice == null && attachment == null) validation("body", "উত্তর লেখো বা ফাইল দাও।")
        val lastQuestion = ai.messagesOf(c).lastOrNull { it.senderRole == "student" }
        val reply = AiMessage(s.newId(), c.id, admin.id, admin.name, "teacher", text, voice,
            call.field("voice_duration_sec")?.trim()?.toIntOrNull() ?: 0, attachment, lastQuestion?.videoId, null,
            lastQuestion?.subjectId, lastQuestion?.chapterId, "none", null, lastQuestion?.id, LocalDateTime.now())
        ai.messages += reply
        if (c.assignedAdminId == null) c.assignedAdminId = admin.id
        T20AiAdminReplyResponse(true, "উত্তর পাঠানো হয়েছে।", dto(call, reply))
    }

    fun draftOr404(call: Call): AiMessage {
        val m = ai.messages.firstOrNull { it.id == call.intParam("id") && it.isDraft } ?: throw HttpError(404, "খসড়াটি পাওয়া যায়নি।")
        if (m.approval != "pending") throw HttpError(409, "এই খসড়া আগেই যাচাই করা হয়েছে।")
        return m
    }

    r.post("t20-ai/admin/messages/{id}/approve") { call ->
        val admin = call.requireModerator()
        val m = draftOr404(call)
        val body = call.field("body")?.trim()?.ifBlank { null }
        val note = call.field("correction_note")?.trim()?.ifBlank { null }
        val attachment = if (call.isMultipart) keep(admin, fileParts(call).second) else null
        if (body != null) m.body = body
        if (attachment != null) m.attachment = attachment
        m.meta = buildMap {
            put("edited", body != null && body != m.aiOriginalDraft)
            note?.let { put("correction_note", it) }
        }
        m.approval = "approved"
        m.approvedBy = admin.name
        ai.conversations.first { it.id == m.convId }.let { if (it.assignedAdminId == null) it.assignedAdminId = admin.id }
        T20AiApproveResponse(true, "✅ অনুমোদিত!", dto(call, m))
    }

    r.post("t20-ai/admin/messages/{id}/reject") { call ->
        val admin = call.requireModerator()
        val m = draftOr404(call)
        m.approval = "rejected"
        m.approvedBy = admin.name
        T20AiApproveResponse(true, "খসড়াটি বাতিল করা হয়েছে।", dto(call, m))
    }

    // Not in T20ApiService: serves the kept uploads that the messages above link to.
    r.get("uploads/{id}/{name}") { call ->
        val u = s.uploads.firstOrNull { it.id == call.intParam("id") } ?: throw HttpError(404, "Not found.")
        Reply(200, u.bytes, u.mime ?: "application/octet-stream")
    }
}
