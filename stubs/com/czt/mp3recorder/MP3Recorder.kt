// Stand-in for MP3Recorder (com.czt.mp3recorder.MP3Recorder, not served here), a microphone: there is
// no microphone here, so while recording (and not paused) it writes silent MPEG-1 Layer III frames
// (mono, 128 kbit/s, 44.1 kHz, one per 26 ms) to the file it is given. A write failure is reported
// to the error handler with what = ERROR_TYPE (22), as the library does.
package com.czt.mp3recorder

import android.os.Handler
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class MP3Recorder(private val recordFile: File) {

    companion object {
        const val ERROR_TYPE = 22
        private const val FRAME_MILLIS = 26L
        /** Frame header FF FB 90 C0, then zeroed side info and data: a silent frame of 417 bytes. */
        private val SILENT_FRAME = ByteArray(417).also {
            it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0xC0.toByte()
        }
    }

    @Volatile
    var isRecording = false
        private set
    @Volatile
    var isPause = false
        private set
    private var errorHandler: Handler? = null
    private var thread: Thread? = null

    fun setErrorHandler(errorHandler: Handler) {
        this.errorHandler = errorHandler
    }

    fun setPause(pause: Boolean) {
        isPause = pause
    }

    @Throws(IOException::class)
    fun start() {
        if (isRecording) return
        recordFile.parentFile?.mkdirs()
        val out = FileOutputStream(recordFile)
        isRecording = true
        thread = Thread {
            try {
                out.use {
                    while (isRecording) {
                        if (!isPause) it.write(SILENT_FRAME)
                        Thread.sleep(FRAME_MILLIS)
                    }
                }
            } catch (e: IOException) {
                isRecording = false
                errorHandler?.sendEmptyMessage(ERROR_TYPE)
            } catch (e: InterruptedException) {
            }
        }.apply { start() }
    }

    /** Stops and waits until the file is closed. */
    fun stop() {
        isPause = false
        isRecording = false
        thread?.join(1000)
        thread = null
    }
}
