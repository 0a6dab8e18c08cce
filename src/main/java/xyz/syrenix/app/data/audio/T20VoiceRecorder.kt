package xyz.syrenix.app.data.audio

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import java.io.File
import xyz.syrenix.app.ui.screens.t20AiQueueDir

/**
 * Records one voice message at a time (AAC in an MPEG-4 file) into the T20 AI queue folder, so a
 * message recorded offline keeps its file until it is sent.
 */
class T20VoiceRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var startedAtMs = 0L

    /** Starts a new recording; returns its file, or null when the recorder could not start. */
    fun start(): File? {
        stopAndDiscard()
        val file = File(t20AiQueueDir(context), "voice_${System.currentTimeMillis()}.m4a")
        @Suppress("DEPRECATION")
        val r = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else MediaRecorder()
        return try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setAudioEncodingBitRate(64_000)
            r.setAudioSamplingRate(44_100)
            r.setOutputFile(file.absolutePath)
            r.prepare()
            r.start()
            recorder = r
            outputFile = file
            startedAtMs = SystemClock.elapsedRealtime()
            file
        } catch (e: Exception) {
            r.release()
            file.delete()
            null
        }
    }

    /** Stops and keeps the recording: its file and length in whole seconds, or null if none ran. */
    fun stopAndSave(): Pair<File, Int>? {
        val r = recorder ?: return null
        val file = outputFile
        val seconds = ((SystemClock.elapsedRealtime() - startedAtMs) / 1000L).toInt()
        recorder = null
        outputFile = null
        // stop() throws when no audio was captured; such a file is unusable.
        val stopped = runCatching { r.stop() }.isSuccess
        r.release()
        if (!stopped || file == null) {
            file?.delete()
            return null
        }
        return file to seconds
    }

    /** Stops any recording in progress and deletes its file. */
    fun stopAndDiscard() {
        val r = recorder ?: return
        recorder = null
        runCatching { r.stop() }
        r.release()
        outputFile?.delete()
        outputFile = null
    }
}
