// Stand-in for the waveview library's AudioPlayer (com.shuyu.waveview.AudioPlayer, not served here):
// plays a file or URL with android.media.MediaPlayer and reports to the given Handler — what
// HANDLER_PREPARED (with the duration in arg1), HANDLER_COMPLETE, or HANDLER_ERROR (-28).
package com.shuyu.waveview

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler

class AudioPlayer(private val context: Context, private val handler: Handler) {

    companion object {
        const val HANDLER_CUR_TIME = 1
        const val HANDLER_COMPLETE = 0
        const val HANDLER_PREPARED = 2
        const val HANDLER_ERROR = -28
    }

    private var player: MediaPlayer? = null
    private var paused = false
    private var url: String? = null

    /** Plays [url]; a player paused on the same url resumes. Returns the audio session id, or 0. */
    fun playUrl(url: String): Int {
        val current = player
        if (paused && current != null && url == this.url) {
            paused = false
            current.start()
            return current.audioSessionId
        }
        stop()
        this.url = url
        return try {
            val p = MediaPlayer()
            player = p
            p.setOnPreparedListener {
                it.start()
                handler.sendMessage(handler.obtainMessage(HANDLER_PREPARED, it.duration, 0))
            }
            p.setOnCompletionListener { handler.sendEmptyMessage(HANDLER_COMPLETE) }
            p.setOnErrorListener { _, _, _ -> handler.sendEmptyMessage(HANDLER_ERROR); true }
            p.setDataSource(url)
            p.prepareAsync()
            p.audioSessionId
        } catch (e: Exception) {
            handler.sendEmptyMessage(HANDLER_ERROR)
            0
        }
    }

    fun pause() {
        player?.let {
            if (it.isPlaying) {
                it.pause()
                paused = true
            }
        }
    }

    fun stop() {
        paused = false
        player?.let {
            try { it.stop() } catch (e: IllegalStateException) {}
            it.release()
        }
        player = null
    }
}
