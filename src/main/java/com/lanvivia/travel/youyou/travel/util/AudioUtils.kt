/*
 * Records one MP3 at a time into a new file and plays back the last recording, keeping the
 * recorder, the player and the file path as shared state in one object. resolveRecord sets the
 * path and starts recording, resolvePause and resolveContinue toggle it, and resolveStopRecord
 * ends it and drops the recorder. resolvePlayRecord reads the same path, so playback works only
 * after a recording has set it. resolveError and resolveResetPlay delete the file and clear the
 * path, and after that playback shows the damaged-file toast.
 */
package com.lanvivia.travel.youyou.travel.util

import android.content.Context
import android.os.Handler
import android.os.Message
import com.czt.mp3recorder.MP3Recorder
import com.shuyu.waveview.AudioPlayer
import java.io.File
import java.io.IOException

object AudioUtils {
    private var mRecorder: MP3Recorder? = null
    private var audioPlayer: AudioPlayer? = null

    private var audioFilePath: String = ""

    fun resolveRecord() {
        audioFilePath = ResourcesFileUtils.getAudioPath() + System.currentTimeMillis() + ".mp3"
        mRecorder = MP3Recorder(File(audioFilePath))
        // Handler() binds to the calling thread's Looper, so resolveRecord has to run on a thread
        // that has one, such as the main thread.
        mRecorder?.setErrorHandler(object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // 录音器报错（无麦克风权限）
                if (msg.what == MP3Recorder.ERROR_TYPE) {
                    ToastUtils.showTextToas("没有麦克风权限!")
                    resolveError()
                }
            }
        })
        try {
            mRecorder?.start()
        } catch (e: IOException) {
            resolveError()
        }
    }

    fun resolveStopRecord() {
        if (mRecorder != null && mRecorder!!.isRecording) {
            mRecorder?.apply {
                setPause(false)
                stop()
                // Clearing the field makes resolvePause and resolveContinue do nothing until
                // resolveRecord builds a new recorder.
                mRecorder = null
            }
        }
    }

    fun resolvePause() {
        if (mRecorder != null && !mRecorder!!.isPause) {
            mRecorder?.setPause(true)
        }
    }

    fun resolveContinue() {
        if (mRecorder != null && mRecorder!!.isPause) {
            mRecorder?.setPause(false)
        }
    }

    fun resolvePlayRecord(context: Context) {
        if (audioFilePath.isEmpty() || !File(audioFilePath).exists()) {
            ToastUtils.showTextToas("文件损坏，无法播放！")
        } else {
            // The player is built once and reused by later calls; stop clears it, so the next play
            // builds it again with the given context.
            if (audioPlayer == null) {
                synchronized(this) {
                    if (audioPlayer == null) {
                        audioPlayer = AudioPlayer(context, object : Handler() {
                            override fun handleMessage(msg: Message) {
                                super.handleMessage(msg)
                                if (msg.what == AudioPlayer.HANDLER_ERROR) {
                                    resolveResetPlay()
                                }
                            }
                        })
                    }
                }
            }
            audioPlayer?.playUrl(audioFilePath)
        }
    }

    fun pause() {
        if (audioPlayer != null) {
            audioPlayer?.pause()
        }
    }

    fun stop() {
        if (audioPlayer != null) {
            audioPlayer?.stop()
            audioPlayer = null
        }
    }

    fun getAudioPath(): String {
        return audioFilePath
    }

    fun resolveResetPlay() {
        audioPlayer?.apply {
            ResourcesFileUtils.deleteFile(File(audioFilePath))
            audioFilePath = ""
            pause()
        }
    }

    fun resolveError() {
        ResourcesFileUtils.deleteFile(File(audioFilePath))
        audioFilePath = ""
        if (mRecorder != null && mRecorder!!.isRecording) {
            mRecorder?.stop()
        }
    }

}
