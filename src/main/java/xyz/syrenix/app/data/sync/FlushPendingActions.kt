package xyz.syrenix.app.data.sync

import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import xyz.syrenix.app.data.local.PendingSyncActionEntity
import xyz.syrenix.app.data.local.T20Dao
import xyz.syrenix.app.data.remote.LiveExamSubmitRequest
import xyz.syrenix.app.data.remote.T20ApiService
import xyz.syrenix.app.data.remote.TrackerDistractionRequest
import xyz.syrenix.app.data.remote.TrackerFocusRequest
import xyz.syrenix.app.data.remote.TrackerOfflineMockSubmitRequest
import xyz.syrenix.app.data.remote.TrackerSchoolExamRequest
import xyz.syrenix.app.data.remote.TrackerTaskProgressRequest

private val flushLock = Mutex()

/**
 * Body of OfflineSyncStore.flushPendingActions: sends each queued action, oldest first, to its
 * endpoint. An accepted action is deleted; a refused or failed one stays queued with one more
 * retry. Returns how many were sent. One flush runs at a time: a second caller waits, then finds
 * the sent rows gone.
 */
internal suspend fun flushPendingActionsInIo(authToken: String, dao: T20Dao, api: T20ApiService): Int = flushLock.withLock {
    if (authToken.isBlank()) return 0
    var sent = 0
    for (action in dao.getAllPendingActions()) {
        val accepted = runCatching { sendPendingAction(action, api) }.getOrDefault(false)
        if (accepted) {
            dao.deletePendingAction(action.id)
            sent++
        } else {
            dao.incrementPendingRetry(action.id)
        }
    }
    return sent
}

internal suspend fun sendPendingAction(action: PendingSyncActionEntity, api: T20ApiService): Boolean {
    val gson = OfflineSyncStore.gson
    val json = action.payloadJson
    val response: Response<*> = when (action.actionType) {
        OfflineSyncStore.ACTION_TRACKER_FAST_TRACK -> api.toggleTrackerFastTrack()
        OfflineSyncStore.ACTION_TRACKER_DISTRACTION ->
            api.logTrackerDistraction(gson.fromJson(json, TrackerDistractionRequest::class.java))
        OfflineSyncStore.ACTION_TRACKER_FOCUS ->
            api.completeTrackerFocus(gson.fromJson(json, TrackerFocusRequest::class.java))
        OfflineSyncStore.ACTION_TRACKER_OFFLINE_MOCK -> api.submitOfflineTrackerMock(
            action.endpointKey.toInt(), gson.fromJson(json, TrackerOfflineMockSubmitRequest::class.java)
        )
        OfflineSyncStore.ACTION_TRACKER_SCHOOL_EXAM ->
            api.storeTrackerSchoolExam(gson.fromJson(json, TrackerSchoolExamRequest::class.java))
        OfflineSyncStore.ACTION_TRACKER_TASK_PROGRESS -> api.updateTrackerTaskProgress(
            action.endpointKey.toInt(), gson.fromJson(json, TrackerTaskProgressRequest::class.java)
        )
        OfflineSyncStore.ACTION_LIVE_EXAM_SUBMIT ->
            api.submitLiveExam(action.endpointKey, gson.fromJson(json, LiveExamSubmitRequest::class.java))
        OfflineSyncStore.ACTION_T20AI_STUDENT_MSG, OfflineSyncStore.ACTION_T20AI_ADMIN_REPLY -> {
            val p = gson.fromJson(json, QueuedT20AiPayload::class.java)
            val voice = p.voiceFilePath?.let { filePart("voice", File(it), "audio/mp4") }
            val attachment = p.attachmentFilePath?.let {
                filePart("attachment", File(it), p.attachmentMime ?: "application/octet-stream", p.attachmentName)
            }
            val duration = if (voice != null) textPart(p.voiceDurationSec.toString()) else null
            if (p.isAdminReply) {
                api.sendT20AiAdminReply(p.conversationId, p.body?.let(::textPart), voice, duration, attachment)
            } else {
                api.sendT20AiStudentMessage(
                    p.body?.let(::textPart), voice, duration, attachment,
                    p.videoId?.let { textPart(it.toString()) },
                    p.videoTimestampSec?.let { textPart(it.toString()) },
                    p.subjectId?.let { textPart(it.toString()) },
                    p.chapterId?.let { textPart(it.toString()) },
                )
            }
        }
        else -> return false
    }
    return response.isSuccessful
}

internal fun textPart(value: String): RequestBody = value.toRequestBody("text/plain".toMediaTypeOrNull())

internal fun filePart(name: String, file: File, mime: String, fileName: String? = null): MultipartBody.Part =
    MultipartBody.Part.createFormData(name, fileName ?: file.name, file.asRequestBody(mime.toMediaTypeOrNull()))
